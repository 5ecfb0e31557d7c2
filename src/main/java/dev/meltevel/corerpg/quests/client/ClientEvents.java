/*
 * Holds the static entry points that the platform layer calls each client tick, when drawing the
 * HUD, when drawing the world and on disconnect. The tick handles key presses, then advances the
 * vein client and the QA script. The render hooks delegate to the quest tracker and the vein
 * overlay, and disconnect clears both client caches.
 */
package dev.meltevel.corerpg.quests.client;

import dev.meltevel.corerpg.quests.client.hud.QuestTracker;
import dev.meltevel.corerpg.quests.client.screen.QuestBookScreen;
import dev.meltevel.corerpg.quests.client.screen.TeamScreen;
import dev.meltevel.corerpg.quests.client.vein.VeinClient;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.phys.Vec3;

/** All client-side event wiring. */
public final class ClientEvents {
    private ClientEvents() {
    }

    // ---- End of client tick ----------------------------------------------

    public static void tick() {
        Minecraft mc = Minecraft.getInstance();
        // The QA script is still ticked with no player so that it can load its steps, and it
        // returns early by itself until a player exists.
        if (mc.player == null) {
            ClientQa.tick(mc);
            return;
        }
        // The while loop drains every queued press, but a screen opens only when none is showing,
        // so extra presses are dropped.
        while (KeyBinds.OPEN_BOOK.consumeClick()) {
            if (mc.gui.screen() == null) {
                QuestBookScreen.open("");
            }
        }
        while (KeyBinds.TEAM.consumeClick()) {
            if (mc.gui.screen() == null) {
                mc.gui.setScreen(new TeamScreen(null));
            }
        }
        while (KeyBinds.CYCLE_TRACKER.consumeClick()) {
            QuestTracker.cycle();
        }
        VeinClient.tick(mc);
        ClientQa.tick(mc);
    }

    /** Draws the pinned quest tracker and the vein overlay. */
    public static void renderHud(GuiGraphicsExtractor graphics, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        // Nothing is drawn while the HUD is hidden or before a player exists.
        if (mc.gui.hud.isHidden() || mc.player == null) {
            return;
        }
        QuestTracker.render(graphics, mc);
        VeinClient.renderOverlay(graphics, mc);
    }

    /** Draws the vein overlays' world part. */
    public static void submitWorld(SubmitNodeCollector collector, Vec3 camera) {
        VeinClient.submitWorld(collector, camera);
    }

    // ---- Disconnect ------------------------------------------------------

    public static void disconnect() {
        // Both the quest state and the vein client state are cleared, so nothing from the old
        // server carries over to the next connection.
        ClientQuests.reset();
        VeinClient.reset();
    }
}
