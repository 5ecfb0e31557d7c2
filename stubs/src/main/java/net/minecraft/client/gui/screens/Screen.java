/* Stand-in for the host's Screen: a plain replacement written from the mod's callers. */
package net.minecraft.client.gui.screens;

public class Screen {
}
