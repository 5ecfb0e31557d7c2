/* Stand-in for Fabric API's ServerMessageEvents, written from the mod's callers; fired by LoaderHooks. */
package net.fabricmc.fabric.api.message.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.network.chat.ChatType;
import net.minecraft.network.chat.PlayerChatMessage;
import net.minecraft.server.level.ServerPlayer;

public final class ServerMessageEvents {
    /** Any callback returning false stops the chat message from being broadcast. */
    public static final Event<AllowChatMessage> ALLOW_CHAT_MESSAGE = new Event<>();

    private ServerMessageEvents() {}

    @FunctionalInterface
    public interface AllowChatMessage {
        boolean allowChatMessage(PlayerChatMessage message, ServerPlayer sender, ChatType.Bound params);
    }
}
