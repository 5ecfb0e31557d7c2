/*
 * A toast for granted rewards. Its height depends on whether any items were granted. update hides
 * it after 5000 ms times the manager's multiplier. extractRenderState draws a header, a row of
 * items and a one-line summary of the text rewards.
 */
package dev.meltevel.corerpg.quests.client.hud;

import dev.meltevel.corerpg.quests.client.render.Theme;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.toasts.Toast;
import net.minecraft.client.gui.components.toasts.ToastManager;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/** The toast shown when quests hand out items: a row of up to eight granted item icons with their decorations,
 *  plus the first textual reward (and a count of the rest) underneath. */
public class RewardsToast implements Toast {

    /**
     * PAD is both the left margin and the amount taken off the width for the text line.
     */
    private static final int WIDTH = 176, PAD = 8;

    private final List<ItemStack> items;
    private final List<Component> lines;
    private Visibility visibility = Visibility.SHOW;

    public RewardsToast(List<ItemStack> items, List<Component> lines) {
        // Both lists are kept as passed in and are read on every frame.
        this.items = items;
        this.lines = lines;
    }

    @Override public int width() { return WIDTH; }
    /**
     * 44 makes room for the item row at y 18 with text at y 35. Without items the text moves up to
     * y 18, so 32 is enough.
     */
    @Override public int height() { return items.isEmpty() ? 32 : 44; }

    @Override public Visibility getWantedVisibility() { return visibility; }

    @Override
    public void update(ToastManager manager, long fullyVisibleForMs) {
        visibility = fullyVisibleForMs >= 5000 * manager.getNotificationDisplayTimeMultiplier()
                ? Visibility.HIDE : Visibility.SHOW;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, Font font, long fullyVisibleForMs) {
        int accent = 0xFFE8C15A;
        Theme.panel(graphics, 0, 0, width(), height(), accent);

        graphics.text(font, Component.translatable("corerpg_quests.toast.rewards"), PAD, 6, accent, false);

        int x = PAD;
        // At most eight icons are drawn, 20 pixels apart. The last one starts at x 148 and ends at
        // 164, inside the 176-pixel width.
        for (int i = 0; i < Math.min(8, items.size()); i++) {
            var stack = items.get(i);
            graphics.fakeItem(stack, x, 18);
            graphics.itemDecorations(font, stack, x, 18);
            x += 20;
        }

        if (!lines.isEmpty()) {
            // Only the first line is shown, followed by a count of the others. For example, three
            // lines render as "first +2".
            var text = lines.size() == 1 ? lines.getFirst().getString() : lines.getFirst().getString() + " +" + (lines.size() - 1);
            // The text moves below the item row only when there are items, matching the choice
            // made in height().
            graphics.text(font, font.plainSubstrByWidth(text, width() - PAD * 2), PAD, items.isEmpty() ? 18 : 35,
                    0xFFE6D8C3, false);
        }
    }
}
