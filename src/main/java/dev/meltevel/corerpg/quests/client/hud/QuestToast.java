/*
 * A toast for quest notifications. The ToastManager calls update to decide when to hide it and
 * calls extractRenderState to draw it. The kind chooses both how long the toast stays and its
 * accent colour. The height comes from Toast's default, because only width is overridden here.
 */
package dev.meltevel.corerpg.quests.client.hud;

import dev.meltevel.corerpg.quests.client.render.Theme;
import dev.meltevel.corerpg.quests.network.Payloads;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.toasts.Toast;
import net.minecraft.client.gui.components.toasts.ToastManager;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/** Toast for quest events, rendered manually. */
public class QuestToast implements Toast {

    private final Payloads.NotifyKind kind;
    private final Component title;
    private final Component text;
    private final ItemStack icon;
    private Visibility visibility = Visibility.SHOW;

    public QuestToast(Payloads.NotifyKind kind, Component title, Component text, ItemStack icon) {
        this.kind = kind; this.title = title; this.text = text; this.icon = icon;
    }

    @Override public int width() { return 176; }

    @Override public Visibility getWantedVisibility() { return visibility; }

    @Override
    public void update(ToastManager manager, long fullyVisibleForMs) {
        // Book completion stays for 9000 ms and every other kind for 5000 ms, scaled by the
        // manager's multiplier. For example, a task toast with a multiplier of 2 hides after 10000
        // ms.
        long show = kind == Payloads.NotifyKind.BOOK_COMPLETED ? 9000 : 5000;
        visibility = fullyVisibleForMs >= show * manager.getNotificationDisplayTimeMultiplier()
                ? Visibility.HIDE : Visibility.SHOW;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, Font font, long fullyVisibleForMs) {
        // The default branch covers every remaining kind, including TOAST.
        int accent = switch (kind) {
            case CHAPTER_COMPLETED, BOOK_COMPLETED -> 0xFFE8C15A;
            case TASK_COMPLETED -> 0xFF8FC27A;
            case QUEST_UNLOCKED -> 0xFF6FB6E0;
            default -> 0xFFE8743B;
        };
        Theme.panel(graphics, 0, 0, width(), height(), accent);
        if (!icon.isEmpty()) graphics.fakeItem(icon, 8, 8);

        // For TOAST the title is the headline and the text sits beneath it. Every other kind swaps
        // them, putting the text on top and the title underneath.
        var head = kind == Payloads.NotifyKind.TOAST ? title : text;
        var sub = kind == Payloads.NotifyKind.TOAST ? text : title;
        Theme.drawFitted(graphics, font, Theme.display(head), 30, 6, width() - 36, accent);
        // The second line is clipped to width() - 36 so that it fits to the right of the icon
        // column, starting at x 30.
        graphics.text(font, font.substrByWidth(sub, width() - 36).getString(), 30, 18, 0xFFE6D8C3, false);
    }
}
