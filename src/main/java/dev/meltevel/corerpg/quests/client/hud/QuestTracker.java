/*
 * Draws pinned quests on the HUD. render keeps the pinned quests that are visible and either
 * unfinished or finished with rewards still unclaimed by self. It then picks a window of at most
 * trackerMaxQuests of them, measures every panel, and anchors the stack in the configured corner
 * using scaled coordinates. Each panel then gets an icon, a title, up to four task lines and a
 * progress bar. The static page counter, advanced by cycle(), is shared across frames.
 */
package dev.meltevel.corerpg.quests.client.hud;

import dev.meltevel.corerpg.quests.book.Quest;
import dev.meltevel.corerpg.quests.client.ClientQuests;
import dev.meltevel.corerpg.quests.client.render.IconRenderer;
import dev.meltevel.corerpg.quests.client.render.Theme;
import dev.meltevel.corerpg.quests.config.CoreConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.ChatScreen;

/** HUD tracker for pinned quests. Tasks show their progress text, done tasks are ticked; the corner, scale and
 *  quest count come from the client config. */
public final class QuestTracker {

    private QuestTracker() {}

    /**
     * page only grows. render reduces it modulo the number of quests, so it needs no reset when
     * that number shrinks.
     */
    private static int page;

    /** Cycles to the next page. */
    public static void cycle() {
        page++;
    }

    public static void render(GuiGraphicsExtractor graphics, Minecraft mc) {
        var book = ClientQuests.book();
        // Nothing is drawn when the tracker is disabled, when the state has not been synced, or
        // when any screen other than chat is open.
        if (!CoreConfig.CLIENT.trackerEnabled.get() || book == null || !ClientQuests.ready()
                || (mc.gui.screen() != null && !(mc.gui.screen() instanceof ChatScreen))) return;

        var pinned = ClientQuests.progress().pinned(ClientQuests.self());
        if (pinned.isEmpty()) return;
        var logic = ClientQuests.logic();
        var quests = new java.util.ArrayList<Quest>();
        for (var id : pinned) {
            var q = book.quest(id);
            // A completed quest stays listed while self still has unclaimed rewards for it.
            if (q != null && logic.isVisible(q) && (!logic.isCompleted(q) || logic.hasUnclaimedRewards(q, ClientQuests.self()))) quests.add(q);
        }
        if (quests.isEmpty()) return;

        int maxShown = CoreConfig.CLIENT.trackerMaxQuests.get();
        // Example with 5 quests and maxShown 2: page 1 gives start 2 and shows indices 2 to 3,
        // page 2 gives start 4 and shows only index 4, and page 3 gives start 1. Windows are
        // therefore not aligned to fixed pages.
        int start = quests.size() <= maxShown ? 0 : (page * maxShown) % quests.size();
        var shown = quests.subList(start, Math.min(quests.size(), start + maxShown));

        Font font = mc.font;
        float scale = CoreConfig.CLIENT.trackerScale.get().floatValue();

        // Panel height for the whole stack, laid out in scaled coordinates.
        int width = 150;
        var heights = new java.util.ArrayList<int[]>();
        int total = 0;
        for (var q : shown) {
            int tasks = Math.min(4, q.tasks.size());
            // The height is a 14-pixel header, plus 10 pixels per task with at most 4 tasks, plus
            // 6 pixels for the bar. For example, 3 tasks give 50. The total adds a 3-pixel gap
            // after every panel.
            int h = 14 + tasks * 10 + 6;
            heights.add(new int[]{h});
            total += h + 3;
        }

        // The GUI size is divided by scale because drawing happens under the scale matrix. For
        // example, a width of 480 at scale 1.5 gives 320.
        int sw = (int) (graphics.guiWidth() / scale), sh = (int) (graphics.guiHeight() / scale);
        var corner = CoreConfig.CLIENT.trackerCorner.get();
        int x = corner == CoreConfig.Corner.TOP_LEFT || corner == CoreConfig.Corner.BOTTOM_LEFT ? 4 : sw - width - 4;
        // Bottom corners subtract total, which includes the trailing 3-pixel gap.
        int y = corner == CoreConfig.Corner.TOP_LEFT || corner == CoreConfig.Corner.TOP_RIGHT ? 4 : sh - total - 4;

        graphics.pose().pushMatrix();
        graphics.pose().scale(scale, scale);
        for (int qi = 0; qi < shown.size(); qi++) {
            var q = shown.get(qi);
            int h = heights.get(qi)[0];
            // A completed quest reaching this point still has unclaimed rewards, and it is drawn
            // in the gold colour.
            boolean ready = logic.isCompleted(q);
            Theme.hudPanel(graphics, x, y, width, h, ready ? 0xFFE8C15A : 0xFFE8743B);
            IconRenderer.renderSmall(graphics, q.displayIcon(), x + 3, y + 3);
            var titleStr = font.plainSubstrByWidth(q.displayTitle().getString(), width - 20);
            graphics.text(font, titleStr, x + 15, y + 4, ready ? 0xFFE8C15A : 0xFFF5E6C8, false);

            int ty = y + 15;
            int tasksShown = 0;
            for (var t : q.tasks) {
                // This uses the same four-task cap as the height loop above, and the two must
                // change together.
                if (tasksShown++ >= 4) break;
                boolean done = logic.isComplete(t);
                var prog = t.progressText(logic.progress(t));
                String label = (done ? "✔ " : "• ") + t.displayTitle().getString();
                // The progress text is right-aligned with a 4-pixel gap, and the task title is
                // clipped to the width that remains. progW is 0 when there is no progress text.
                int progW = prog.getString().isEmpty() ? 0 : font.width(prog) + 4;
                graphics.text(font, font.plainSubstrByWidth(label, width - 8 - progW), x + 5, ty,
                        done ? 0xFF8FC27A : 0xFFE6D8C3, false);
                if (progW > 0) graphics.text(font, prog, x + width - progW, ty, 0xFF9C8E7E, false);
                ty += 10;
            }

            // The bar sits 4 pixels above the panel's bottom edge, inside the 6-pixel margin. Its
            // fill is (width - 8) * fraction wide, so a fraction of 0.5 gives 71 pixels.
            int barY = y + h - 4;
            graphics.fill(x + 4, barY, x + width - 4, barY + 2, 0x60000000);
            graphics.fill(x + 4, barY, x + 4 + (int) ((width - 8) * logic.fraction(q)), barY + 2, ready ? 0xFFE8C15A : 0xFFE8743B);

            y += h + 3;
        }
        // Popping the pose restores the unscaled transform for whatever draws next on the HUD.
        graphics.pose().popMatrix();
    }
}
