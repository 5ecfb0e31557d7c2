/* Stand-in for the host (Minecraft): what hovering a piece of chat text shows, written from the mod's callers. */
package net.minecraft.network.chat;

public interface HoverEvent {
    record ShowText(Component value) implements HoverEvent {
    }
}
