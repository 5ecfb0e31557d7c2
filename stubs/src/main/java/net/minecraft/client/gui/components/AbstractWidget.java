/* Stand-in for the host's AbstractWidget: a plain replacement written from the mod's callers. */
package net.minecraft.client.gui.components;

public class AbstractWidget {
}
