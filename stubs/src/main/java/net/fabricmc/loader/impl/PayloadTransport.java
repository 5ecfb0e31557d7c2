/*
 * Stand-in for the loaders' play-payload networking, shared by the Fabric and NeoForge front ends:
 * every payload is written through its registered StreamCodec into a RegistryFriendlyByteBuf and
 * read back before the other side's receiver sees it. Server and client share one JVM and thread.
 */
package net.fabricmc.loader.impl;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class PayloadTransport {
    private static final Map<Identifier, StreamCodec<? super RegistryFriendlyByteBuf, ?>> CLIENTBOUND = new HashMap<>();
    private static final Map<Identifier, StreamCodec<? super RegistryFriendlyByteBuf, ?>> SERVERBOUND = new HashMap<>();
    private static final Map<Identifier, Consumer<CustomPacketPayload>> CLIENT_RECEIVERS = new HashMap<>();
    private static final Map<Identifier, BiConsumer<CustomPacketPayload, ServerPlayer>> SERVER_RECEIVERS = new HashMap<>();

    /** Sees one line per payload sent (direction, player, type, encoded size); the launcher prints them. */
    public static Consumer<String> trace = line -> {};

    private PayloadTransport() {}

    public static void registerCodec(boolean toClient, CustomPacketPayload.Type<?> type, StreamCodec<? super RegistryFriendlyByteBuf, ?> codec) {
        var map = toClient ? CLIENTBOUND : SERVERBOUND;
        if (map.putIfAbsent(type.id(), codec) != null) {
            throw new IllegalArgumentException("Payload type " + type.id() + " is already registered");
        }
    }

    /** Adds the client receiver of a declared clientbound type; false if it already has one. */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> boolean clientReceiver(CustomPacketPayload.Type<T> type, Consumer<T> receiver) {
        declared(CLIENTBOUND, type);
        return CLIENT_RECEIVERS.putIfAbsent(type.id(), (Consumer<CustomPacketPayload>) receiver) == null;
    }

    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> boolean serverReceiver(CustomPacketPayload.Type<T> type, BiConsumer<T, ServerPlayer> receiver) {
        declared(SERVERBOUND, type);
        return SERVER_RECEIVERS.putIfAbsent(type.id(), (BiConsumer<CustomPacketPayload, ServerPlayer>) receiver) == null;
    }

    private static void declared(Map<Identifier, ?> codecs, CustomPacketPayload.Type<?> type) {
        if (!codecs.containsKey(type.id())) throw new IllegalArgumentException("Payload type " + type.id() + " has no registered codec for that direction");
    }

    /** Whether a player's (modded) client takes this type: declared clientbound and given a client receiver. */
    public static boolean clientTakes(Identifier id) {
        return CLIENTBOUND.containsKey(id) && CLIENT_RECEIVERS.containsKey(id);
    }

    public static boolean serverTakes(Identifier id) {
        return SERVERBOUND.containsKey(id) && SERVER_RECEIVERS.containsKey(id);
    }

    /** Server to client. Only the client's own player has a client here; for others it is encoded, decoded and dropped. */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        MinecraftServer server = player.level().getServer();
        Minecraft mc = Minecraft.getInstance();
        boolean client = mc.player != null && mc.player.getUUID().equals(player.getUUID());
        CustomPacketPayload received = roundTrip(CLIENTBOUND, payload, server, "-> " + player.getGameProfile().name() + (client ? "" : " (no client, dropped)"));
        if (!client) return;
        Consumer<CustomPacketPayload> receiver = CLIENT_RECEIVERS.get(payload.type().id());
        if (receiver == null) throw new IllegalStateException("No client receiver for payload " + payload.type().id());
        receiver.accept(received);
    }

    /** Client to server, handed to the server receiver with the ServerPlayer of the client's player. */
    public static void sendToServer(CustomPacketPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        MinecraftServer server = mc.getSingleplayerServer();
        if (mc.player == null || server == null) throw new IllegalStateException("Not connected to a server");
        CustomPacketPayload received = roundTrip(SERVERBOUND, payload, server, "<- " + mc.player.getGameProfile().name());
        ServerPlayer sender = server.getPlayerList().getPlayer(mc.player.getUUID());
        BiConsumer<CustomPacketPayload, ServerPlayer> receiver = SERVER_RECEIVERS.get(payload.type().id());
        if (receiver == null) throw new IllegalStateException("No server receiver for payload " + payload.type().id());
        if (sender != null) receiver.accept(received, sender);
    }

    @SuppressWarnings("unchecked")
    private static CustomPacketPayload roundTrip(Map<Identifier, StreamCodec<? super RegistryFriendlyByteBuf, ?>> codecs,
                                                 CustomPacketPayload payload, MinecraftServer server, String label) {
        var codec = (StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload>) codecs.get(payload.type().id());
        if (codec == null) throw new IllegalArgumentException("Unregistered payload type " + payload.type().id());
        ByteBuf raw = Unpooled.buffer();
        try {
            RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(raw, server.registryAccess());
            codec.encode(buf, payload);
            trace.accept(label + " " + payload.type().id() + " (" + buf.readableBytes() + " bytes)");
            CustomPacketPayload decoded = codec.decode(buf);
            if (buf.readableBytes() > 0) {
                throw new IllegalStateException("Payload " + payload.type().id() + " left " + buf.readableBytes() + " bytes unread");
            }
            return decoded;
        } finally {
            raw.release();
        }
    }
}
