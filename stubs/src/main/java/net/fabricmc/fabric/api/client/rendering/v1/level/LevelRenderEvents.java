/* Stand-in for the host's LevelRenderEvents: a plain replacement written from the mod's callers. */
package net.fabricmc.fabric.api.client.rendering.v1.level;

public class LevelRenderEvents {
}
