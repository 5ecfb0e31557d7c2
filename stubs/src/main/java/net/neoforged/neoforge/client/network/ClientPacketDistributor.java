/* Stand-in for NeoForge's ClientPacketDistributor. */
package net.neoforged.neoforge.client.network;

import net.fabricmc.loader.impl.PayloadTransport;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class ClientPacketDistributor {
    private ClientPacketDistributor() {}

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... more) {
        PayloadTransport.sendToServer(payload);
        for (CustomPacketPayload p : more) PayloadTransport.sendToServer(p);
    }
}
