/*
 * Shows one card per reward table entry so the player can pick one choice reward. The grid's
 * columns, rows and origin are computed once in init, and both rendering and click hit-testing
 * reuse them with the same card geometry. The first click on a card stores its index in chosen.
 * Claim, or a second click on the same card, sends that index with the reward id to the server and
 * returns to the parent screen.
 */
package dev.meltevel.corerpg.quests.client.screen;

import dev.meltevel.corerpg.quests.book.RewardTable;
import dev.meltevel.corerpg.quests.client.render.IconRenderer;
import dev.meltevel.corerpg.quests.client.render.Theme;
import dev.meltevel.corerpg.quests.client.widget.ThemedButton;
import dev.meltevel.corerpg.quests.network.Payloads;
import dev.meltevel.corerpg.quests.platform.Services;
import dev.meltevel.corerpg.quests.reward.types.ItemReward;
import dev.meltevel.corerpg.quests.reward.types.TableReward;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * The player's pick-one screen for a choice reward. Cards are bordered and lift on
 * hover/selection; clicking a card selects it, and the Claim button (or clicking the
 * already-selected card) sends a {@link Payloads.ClaimReward} so the server grants the pick.
 */
public class ChoiceScreen extends Screen {
    /**
     * Card side in pixels; cards sit on a 70-pixel pitch (CARD + 6) in both the layout and the
     * hit-tests.
     */
    private static final int CARD = 64;

    private final Screen parent;
    private final TableReward reward;
    private int left, top, cols, rows;
    /**
     * Index into entries(); -1 means nothing is selected, and confirm ignores it.
     */
    private int chosen = -1;

    public ChoiceScreen(Screen parent, TableReward reward) {
        super(Component.translatable("corerpg_quests.gui.choose_reward"));
        this.parent = parent;
        this.reward = reward;
    }

    /**
     * A reward without a table yields an empty list, so the loops below simply draw no cards.
     */
    private java.util.List<RewardTable.Entry> entries() {
        RewardTable table = reward.table();
        return table == null ? java.util.List.of() : table.entries;
    }

    @Override
    protected void init() {
        // Clamping n to at least 1 keeps cols at 1 or more, so the division and modulo by cols
        // never see zero, even when the table is empty.
        int n = Math.max(1, entries().size());
        // For example, width 320 and 5 entries give (280/70)=4 columns and 2 rows, a 294x196
        // panel, left=13.
        cols = Math.min(n, Math.max(1, (width - 40) / (CARD + 6)));
        rows = (n + cols - 1) / cols;
        int w = cols * (CARD + 6) + 14;
        int h = rows * (CARD + 6) + 56;
        left = (width - w) / 2;
        top = Math.max(8, (height - h) / 2);
        // Both buttons are 70 wide and sit 22 pixels above the panel bottom; Cancel sits at the
        // right edge and Claim to its left.
        addRenderableWidget(new ThemedButton(left + w - 154, top + h - 22, 70, 16,
                Component.translatable("corerpg_quests.gui.claim"), b -> confirm(), -1523366));
        addRenderableWidget(new ThemedButton(left + w - 78, top + h - 22, 70, 16,
                Component.translatable("gui.cancel"), b -> onClose(), -6517122));
    }

    /**
     * Claim with no card selected does nothing and leaves the screen open.
     */
    private void confirm() {
        if (chosen < 0) return;
        Services.PLATFORM.sendToServer(new Payloads.ClaimReward(reward.id(), chosen));
        onClose();
    }

    @Override
    public void onClose() {
        // Closing returns to the parent screen instead of leaving the player with no screen.
        minecraft.gui.setScreen(parent);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        // Intentionally empty: the dimming overlay is drawn in extractRenderState.
    }

    private void drawOverlay(GuiGraphicsExtractor g) {
        g.fill(0, 0, width, height, 0xC0000000);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        drawOverlay(g);
        // These must match the sizes in init, since only cols and rows are kept.
        int w = cols * (CARD + 6) + 14;
        int h = rows * (CARD + 6) + 56;
        Theme.panel(g, left, top, w, h, -1523366);
        g.text(font, title, left + 8, top + 8, -1523366, false);

        java.util.List<RewardTable.Entry> entries = entries();
        java.util.List<Component> tip = null;
        for (int i = 0; i < entries.size(); i++) {
            RewardTable.Entry e = entries.get(i);
            // Same card origin formula as mouseClicked; change both together or clicks will miss
            // the drawn cards.
            int cx = left + 10 + (i % cols) * (CARD + 6);
            int cy = top + 24 + (i / cols) * (CARD + 6);
            boolean hover = mouseX >= cx && mouseX < cx + CARD && mouseY >= cy && mouseY < cy + CARD;
            boolean sel = (i == chosen);
            // Card body + coloured border (selection lifts it).
            g.fill(cx, cy, cx + CARD, cy + CARD, sel ? -12963304 : hover ? -14015968 : -14936552);
            Theme.outline(g, cx, cy, CARD, CARD, sel ? -1523366 : hover ? -1543109 : -12898517);

            // Large reward icon, centred near the top of the card.
            IconRenderer.render(g, e.reward.displayIcon(), cx + (CARD / 2f) - 12, cy + 8, 24);
            // Label wrapped across two centred lines so long names never overflow or collide.
            java.util.List<FormattedCharSequence> lines = font.split(e.reward.displayTitle(), CARD - 6);
            // Only the first two wrapped lines are drawn, at cy+38 and cy+48; any further text
            // appears only in the tooltip.
            for (int l = 0; l < Math.min(2, lines.size()); l++) {
                FormattedCharSequence line = lines.get(l);
                g.text(font, line, cx + (CARD - font.width(line)) / 2, cy + 38 + l * 10,
                        sel ? -661816 : -1648445, false);
            }

            // Tooltip (deferred to after widgets) with full description + item tooltip.
            if (hover) {
                // Cards don't overlap, so at most one card sets tip per frame.
                tip = new ArrayList<>();
                tip.add(e.reward.displayTitle());
                e.reward.addTooltip(tip);
                if (e.reward instanceof ItemReward ir && !ir.item.isEmpty()) {
                    tip.addAll(Screen.getTooltipFromItem(minecraft, ir.item));
                }
            }
        }

        // The tooltip is queued after the widgets draw, so it sits above both cards and buttons.
        super.extractRenderState(g, mouseX, mouseY, partialTick); // buttons draw over the panel
        if (tip != null) g.setComponentTooltipForNextFrame(font, tip, mouseX, mouseY);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mx = event.x(), my = event.y();
        // Buttons get the click first, so a click on Claim or Cancel never changes the selection.
        if (super.mouseClicked(event, doubleClick)) return true;
        java.util.List<RewardTable.Entry> entries = entries();
        for (int i = 0; i < entries.size(); i++) {
            int cx = left + 10 + (i % cols) * (CARD + 6);
            int cy = top + 24 + (i / cols) * (CARD + 6);
            if (mx >= cx && mx < cx + CARD && my >= cy && my < cy + CARD) {
                if (chosen == i) confirm();   // click the selected card again to claim
                else chosen = i;
                // A click on any card is consumed, whether it selects or claims.
                return true;
            }
        }
        return false;
    }
}
