/* Stand-in for Minecraft's PlayerChatMessage (written for the loaders' chat callbacks): the text a player sent, unsigned. */
package net.minecraft.network.chat;

import java.util.UUID;

public record PlayerChatMessage(UUID sender, String signedContent) {
    public static PlayerChatMessage unsigned(UUID sender, String content) {
        return new PlayerChatMessage(sender, content);
    }
}
