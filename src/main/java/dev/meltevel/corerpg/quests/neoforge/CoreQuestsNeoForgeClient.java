/*
 * Runs only on the physical client. After CoreQuestsClient.init, it registers key mappings, a HUD
 * layer and a receiver for every ToClient packet on the mod bus. It then forwards the client tick,
 * world geometry submission and logout from the game bus to ClientEvents.
 */
package dev.meltevel.corerpg.quests.neoforge;

import dev.meltevel.corerpg.quests.CoreQuests;
import dev.meltevel.corerpg.quests.client.ClientEvents;
import dev.meltevel.corerpg.quests.client.CoreQuestsClient;
import dev.meltevel.corerpg.quests.client.KeyBinds;
import dev.meltevel.corerpg.quests.network.Packets;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.SubmitCustomGeometryEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.client.network.event.RegisterClientPayloadHandlersEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * NeoForge client entry point: installs {@link ClientEvents}, registers the HUD layer,
 * client payload receivers, and client game-event listeners. World-space geometry is
 * drawn via the custom geometry submit event.
 */
@Mod(value = "corerpg_quests", dist = Dist.CLIENT)
public final class CoreQuestsNeoForgeClient {
    public CoreQuestsNeoForgeClient(IEventBus modBus) {
        CoreQuestsClient.init();

        // Key bindings.
        modBus.addListener((RegisterKeyMappingsEvent e) -> KeyBinds.ALL.forEach(e::register));

        // HUD overlay, drawn above the chat layer.
        modBus.addListener((RegisterGuiLayersEvent e) ->
                e.registerAbove(VanillaGuiLayers.CHAT, CoreQuests.id("hud"), ClientEvents::renderHud));

        // Client payload receivers.
        modBus.addListener((RegisterClientPayloadHandlersEvent e) -> {
            // Uses the same list the common side declares with playToClient, so every declared
            // client-bound type gets a handler here.
            for (Packets.ToClient<?> packet : Packets.toClient()) register(e, packet);
        });

        // Per-tick, world-space geometry and disconnect.
        NeoForge.EVENT_BUS.addListener((ClientTickEvent.Post e) -> ClientEvents.tick());
        // Passes the submit collector together with the camera position from the level render
        // state.
        NeoForge.EVENT_BUS.addListener((SubmitCustomGeometryEvent e) ->
                ClientEvents.submitWorld(e.getSubmitNodeCollector(),
                        e.getLevelRenderState().cameraRenderState.pos));
        // ClientEvents.disconnect runs when the local player logs out of a connection.
        NeoForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingOut e) -> ClientEvents.disconnect());
    }

    /**
     * The generic helper binds the wildcard so the payload type and the handler agree on T.
     */
    private static <T extends CustomPacketPayload> void register(
            RegisterClientPayloadHandlersEvent event, Packets.ToClient<T> packet) {
        // enqueueWork runs the handler on the main client thread, not inside the payload callback
        // itself.
        event.register(packet.type(), (payload, context) ->
                context.enqueueWork(() -> packet.handler().accept(payload)));
    }
}
