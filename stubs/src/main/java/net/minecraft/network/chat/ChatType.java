/* Stand-in for Minecraft's ChatType (written for the loaders' chat callbacks): only the bound form, naming the sender. */
package net.minecraft.network.chat;

public final class ChatType {
    private ChatType() {}

    /** How a chat line is decorated: the sender's name. */
    public record Bound(Component name) {}
}
