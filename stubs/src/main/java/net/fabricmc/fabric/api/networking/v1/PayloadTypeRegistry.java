/* Stand-in for Fabric API's PayloadTypeRegistry, written from the mod's callers, over PayloadTransport. */
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.loader.impl.PayloadTransport;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** The play-phase payload types of one direction (the stand-in has only RegistryFriendlyByteBuf payloads). */
public final class PayloadTypeRegistry {
    private static final PayloadTypeRegistry CLIENTBOUND = new PayloadTypeRegistry(true);
    private static final PayloadTypeRegistry SERVERBOUND = new PayloadTypeRegistry(false);

    private final boolean toClient;

    private PayloadTypeRegistry(boolean toClient) {
        this.toClient = toClient;
    }

    public static PayloadTypeRegistry clientboundPlay() { return CLIENTBOUND; }
    public static PayloadTypeRegistry serverboundPlay() { return SERVERBOUND; }

    public <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec) {
        PayloadTransport.registerCodec(toClient, type, codec);
    }
}
