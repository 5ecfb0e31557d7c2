/*
 * Client-side Forge wiring, called from the mod constructor. After CoreQuestsClient.init, it
 * registers key mappings and a HUD overlay on the mod bus, then forwards client tick end, world
 * rendering after translucent blocks, and logout to ClientEvents on the game bus.
 */
package dev.meltevel.corerpg.quests.forge;

import dev.meltevel.corerpg.quests.client.ClientEvents;
import dev.meltevel.corerpg.quests.client.CoreQuestsClient;
import dev.meltevel.corerpg.quests.client.KeyBinds;

import net.minecraft.client.Minecraft;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.IEventBus;

final class CoreQuestsForgeClient {
    private CoreQuestsForgeClient() {
    }

    static void init(IEventBus modBus) {
        CoreQuestsClient.init();

        modBus.addListener((RegisterKeyMappingsEvent event) ->
                KeyBinds.ALL.forEach(event::register));
        // The "hud" overlay is layered above the vanilla chat panel; the gui and screen-size
        // arguments are not passed on.
        modBus.addListener((RegisterGuiOverlaysEvent event) ->
                event.registerAbove(VanillaGuiOverlay.CHAT_PANEL.id(), "hud",
                        (gui, graphics, partialTick, screenWidth, screenHeight) ->
                                ClientEvents.renderHud(graphics, partialTick)));

        MinecraftForge.EVENT_BUS.addListener((TickEvent.ClientTickEvent event) -> {
            // Only the END phase is forwarded, so ClientEvents.tick runs once per client tick.
            if (event.phase == TickEvent.Phase.END) {
                ClientEvents.tick();
            }
        });
        MinecraftForge.EVENT_BUS.addListener((RenderLevelStageEvent event) -> {
            // The event fires for many stages each frame; filtering to one stage keeps renderWorld
            // to a single call per frame.
            if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) {
                ClientEvents.renderWorld(event.getPoseStack(), event.getCamera().m_90583_(),
                        Minecraft.m_91087_().m_91269_().m_110104_());
            }
        });
        MinecraftForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingOut event) ->
                ClientEvents.disconnect());
    }
}
