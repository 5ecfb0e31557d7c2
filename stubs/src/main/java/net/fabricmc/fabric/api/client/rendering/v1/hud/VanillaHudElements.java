/* Stand-in for the host's VanillaHudElements: a plain replacement written from the mod's callers. */
package net.fabricmc.fabric.api.client.rendering.v1.hud;

public class VanillaHudElements {
}
