/* Stand-in for Fabric API's ServerPlayNetworking, written from the mod's callers, over PayloadTransport. */
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.loader.impl.PayloadTransport;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayNetworking {
    private ServerPlayNetworking() {}

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        return PayloadTransport.serverReceiver(type, (T payload, ServerPlayer player) -> handler.receive(payload, new Context() {
            public MinecraftServer server() { return player.level().getServer(); }
            public ServerPlayer player() { return player; }
            public PacketSender responseSender() { return p -> send(player, p); }
        }));
    }

    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        PayloadTransport.sendToPlayer(player, payload);
    }

    /**
     * Ignores player, unlike Fabric API, which checks that player's declared channels; only this
     * JVM's client registration counts.
     */
    public static boolean canSend(ServerPlayer player, CustomPacketPayload.Type<?> type) {
        return PayloadTransport.clientTakes(type.id());
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public interface Context {
        MinecraftServer server();
        ServerPlayer player();
        PacketSender responseSender();
    }
}
