/* Stand-in for the host's VanillaGuiLayers: a plain replacement written from the mod's callers. */
package net.neoforged.neoforge.client.gui;

public class VanillaGuiLayers {
}
