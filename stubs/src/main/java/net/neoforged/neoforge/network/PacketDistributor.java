/* Stand-in for NeoForge's PacketDistributor, written from the mod's callers. */
package net.neoforged.neoforge.network;

import net.fabricmc.loader.impl.PayloadTransport;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/**
 * Sends each payload alone, whereas NeoForge bundles extra payloads into one packet.
 */
public final class PacketDistributor {
    private PacketDistributor() {}

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... more) {
        PayloadTransport.sendToPlayer(player, payload);
        for (CustomPacketPayload p : more) PayloadTransport.sendToPlayer(player, p);
    }
}
