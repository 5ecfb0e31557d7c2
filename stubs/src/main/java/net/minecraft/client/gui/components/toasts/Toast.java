/* Stand-in for the host's Toast: a plain replacement written from the mod's callers. */
package net.minecraft.client.gui.components.toasts;

public interface Toast {
}
