/* Stand-in for the host (Minecraft): what clicking a piece of chat text does, written from the mod's callers. */
package net.minecraft.network.chat;

public interface ClickEvent {
    /** Runs the command (with its leading '/') as the clicking player. */
    record RunCommand(String command) implements ClickEvent {
    }
}
