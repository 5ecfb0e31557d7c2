/* Stand-in for NeoForge's NetworkRegistry: which payload channels a connection has. */
package net.neoforged.neoforge.network.registration;

import net.fabricmc.loader.impl.PayloadTransport;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public final class NetworkRegistry {
    private NetworkRegistry() {}

    /** True when the player's client takes the type (every player runs the modded client here). */
    public static boolean hasChannel(ServerPlayer player, CustomPacketPayload.Type<?> type) {
        return PayloadTransport.clientTakes(type.id());
    }
}
