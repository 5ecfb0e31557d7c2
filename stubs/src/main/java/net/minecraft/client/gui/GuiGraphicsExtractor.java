/* Stand-in for the host's GuiGraphicsExtractor: a plain replacement written from the mod's callers. */
package net.minecraft.client.gui;

public class GuiGraphicsExtractor {
}
