/* Stand-in for Fabric API's ClientPlayNetworking, written from the mod's callers, over PayloadTransport. */
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.loader.impl.PayloadTransport;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class ClientPlayNetworking {
    private ClientPlayNetworking() {}

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        Context context = new Context() {
            public Minecraft client() { return Minecraft.getInstance(); }
            public LocalPlayer player() { return Minecraft.getInstance().player; }
        };
        return PayloadTransport.clientReceiver(type, payload -> handler.receive(payload, context));
    }

    public static void send(CustomPacketPayload payload) {
        PayloadTransport.sendToServer(payload);
    }

    public static boolean canSend(CustomPacketPayload.Type<?> type) {
        // Fabric API checks the server's declared channels; this checks the local server's codec
        // and receiver.
        return Minecraft.getInstance().player != null && PayloadTransport.serverTakes(type.id());
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    /**
     * Fabric API's Context also has responseSender().
     */
    public interface Context {
        Minecraft client();
        LocalPlayer player();
    }
}
