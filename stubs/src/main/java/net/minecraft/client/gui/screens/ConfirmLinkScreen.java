/* Stand-in for the host's ConfirmLinkScreen: a plain replacement written from the mod's callers. */
package net.minecraft.client.gui.screens;

public class ConfirmLinkScreen {
}
