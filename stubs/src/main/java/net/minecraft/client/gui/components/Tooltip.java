/* Stand-in for the host's Tooltip: a plain replacement written from the mod's callers. */
package net.minecraft.client.gui.components;

public class Tooltip {
}
