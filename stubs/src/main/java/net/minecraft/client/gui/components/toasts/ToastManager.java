/* Stand-in for the host's ToastManager: a plain replacement written from the mod's callers. */
package net.minecraft.client.gui.components.toasts;

public class ToastManager {
}
