/* Stand-in for NeoForge's PayloadRegistrar, written from the mod's callers, over the stand-in's PayloadTransport. */
package net.neoforged.neoforge.network.registration;

import net.fabricmc.loader.impl.PayloadTransport;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class PayloadRegistrar {
    private final String version;
    private final boolean optional;

    public PayloadRegistrar(String version) {
        this(version, false);
    }

    private PayloadRegistrar(String version, boolean optional) {
        this.version = version;
        this.optional = optional;
    }

    /** The other side may lack these payloads (the stand-in's one client always has them). */
    public PayloadRegistrar optional() {
        return new PayloadRegistrar(version, true);
    }

    /** Clientbound; the client's handler comes from RegisterClientPayloadHandlersEvent. */
    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec) {
        PayloadTransport.registerCodec(true, type, codec);
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        PayloadTransport.registerCodec(false, type, codec);
        PayloadTransport.serverReceiver(type, (payload, player) -> handler.handle(payload, IPayloadContext.server(player)));
        return this;
    }
}
