/*
 * Runs the shared client init first, then registers every key binding in KeyBinds.ALL and attaches
 * a receiver to each clientbound payload type. It also hooks client tick, HUD drawing, world
 * rendering and disconnect into ClientEvents.
 */
package dev.meltevel.corerpg.quests.fabric;

import dev.meltevel.corerpg.quests.CoreQuests;
import dev.meltevel.corerpg.quests.client.ClientEvents;
import dev.meltevel.corerpg.quests.client.CoreQuestsClient;
import dev.meltevel.corerpg.quests.client.KeyBinds;
import dev.meltevel.corerpg.quests.network.Packets;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Fabric client entrypoint: key bindings, clientbound packet receivers, HUD and world rendering hooks.
 */
public final class CoreQuestsFabricClient implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        CoreQuestsClient.init();

        KeyBinds.ALL.forEach(KeyMappingHelper::registerKeyMapping);

        for (Packets.ToClient<?> packet : Packets.toClient()) register(packet);

        ClientTickEvents.END_CLIENT_TICK.register(client -> ClientEvents.tick());
        // Draws the mod HUD as a layer directly after vanilla chat, under the id "hud" in the
        // mod's namespace.
        HudElementRegistry.attachElementAfter(VanillaHudElements.CHAT, CoreQuests.id("hud"),
                ClientEvents::renderHud);
        // World-space rendering, submitted with the camera position.
        LevelRenderEvents.COLLECT_SUBMITS.register(context ->
                ClientEvents.submitWorld(context.submitNodeCollector(),
                        context.levelState().cameraRenderState.pos));
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> ClientEvents.disconnect());
    }

    private static <T extends CustomPacketPayload> void register(Packets.ToClient<T> packet) {
        // Relies on the payload types that the common entrypoint registered. Handlers run on the
        // client thread through execute, so they can touch client state. They receive only the
        // payload, whereas serverbound handlers also get the sending player.
        ClientPlayNetworking.registerGlobalReceiver(packet.type(), (payload, context) ->
                context.client().execute(() -> packet.handler().accept(payload)));
    }
}
