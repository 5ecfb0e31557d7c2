/* Stand-in for NeoForge's RegisterClientPayloadHandlersEvent (mod bus): the client's clientbound handlers. */
package net.neoforged.neoforge.client.network.event;

import net.fabricmc.loader.impl.PayloadTransport;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class RegisterClientPayloadHandlersEvent extends Event implements IModBusEvent {
    public <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type, IPayloadHandler<T> handler) {
        if (!PayloadTransport.clientReceiver(type, payload -> handler.handle(payload, IPayloadContext.client()))) {
            throw new IllegalArgumentException("Client handler for " + type.id() + " registered twice");
        }
    }
}
