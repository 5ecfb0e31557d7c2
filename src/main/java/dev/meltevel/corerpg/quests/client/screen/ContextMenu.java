/*
 * Holds a tree of menu entries and handles both drawing and hit-testing for them. The host screen
 * calls open to size and place the menu, then calls extractRenderState each frame after its own
 * drawing, and forwards clicks to click. Each render decides from the hovered row whether a
 * submenu is open, and click and contains read that openSub state. All row positions come from the
 * same rule: a 2-pixel inset, 13 pixels per row and 5 per separator.
 */
package dev.meltevel.corerpg.quests.client.screen;

import dev.meltevel.corerpg.quests.client.render.GuiIcons;
import dev.meltevel.corerpg.quests.client.render.Theme;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

/**
 * A small right-click context menu drawn on top of a quest-editor screen.
 *
 * <p>Entries carry a label, an optional icon id (see {@code GuiIcons}) and an action, can be
 * nested into a submenu, disabled, or coloured as a danger action. The menu renders + hit-tests
 * itself, so the host screen only forwards events.
 */
public final class ContextMenu {

    /**
     * Row height in pixels; draw, hit and the submenu anchor all step by it, so they must agree.
     */
    private static final int ROW = 13;

    /** One row of the menu. Built with the {@code add(...)} chain on {@link #add} / {@link Entry#add}. */
    public static final class Entry {
        final Component label;
        @Nullable final String icon;
        @Nullable final Runnable action;
        final List<Entry> children = new ArrayList<>();
        boolean enabled = true;
        boolean separator;
        /**
         * The default label colour, replaced by danger() and ignored while the entry is disabled.
         */
        int color = -1648445;

        Entry(Component label, @Nullable String icon, @Nullable Runnable action) {
            this.label = label;
            this.icon = icon;
            this.action = action;
        }

        public Entry disabled(boolean disabled) { this.enabled = !disabled; return this; }
        /**
         * Both modifiers return this so they can be chained after add.
         */
        public Entry danger() { this.color = -2534577; return this; }
        /** Adds a submenu row for this entry. */
        public Entry add(Component label, @Nullable String icon, Runnable action) {
            Entry e = new Entry(label, icon, action);
            children.add(e);
            return e;
        }
    }

    private final List<Entry> entries = new ArrayList<>();
    private int x, y, width;
    /**
     * Submenu currently shown, with its position and width cached so they are recomputed only when
     * a different parent row is hovered.
     */
    @Nullable private Entry openSub;
    private int subX, subY, subWidth;

    /** Adds a top-level entry and returns it so a submenu can be nested under it. */
    public Entry add(Component label, @Nullable String icon, @Nullable Runnable action) {
        Entry e = new Entry(label, icon, action);
        entries.add(e);
        return e;
    }

    public void separator() {
        // A separator has no action and is skipped by hit, so clicks on it fall through.
        Entry e = new Entry(Component.empty(), null, null);
        e.separator = true;
        entries.add(e);
    }

    public boolean isEmpty() { return entries.isEmpty(); }

    /** Opens the menu at a raw mouse position, clamped onto the screen. */
    public void open(Font font, int mouseX, int mouseY, int screenW, int screenH) {
        // open must run before rendering or clicking, since x, y and width are only set here.
        width = measure(font, entries);
        int height = height(entries);
        // Keeps the menu's right and bottom edges 2 pixels inside the screen, and otherwise
        // anchors at the cursor.
        x = Math.min(mouseX, screenW - width - 2);
        y = Math.min(mouseY, screenH - height - 2);
        openSub = null;
    }

    private static int measure(Font font, List<Entry> list) {
        // Width is at least 60; each label needs 28 extra pixels for the icon column and margins,
        // plus 10 for the submenu arrow. A 50-pixel label with children gives 88.
        int w = 60;
        for (Entry e : list) w = Math.max(w, font.width(e.label) + 28 + (e.children.isEmpty() ? 0 : 10));
        return w;
    }

    private static int height(List<Entry> list) {
        // The 4 covers the 2-pixel top and bottom insets; three rows and one separator give
        // 4+39+5=48.
        int h = 4;
        for (Entry e : list) h += e.separator ? 5 : ROW;
        return h;
    }

    /** Renders the menu (and an open submenu) on top; call after the rest of the screen. */
    public void extractRenderState(GuiGraphicsExtractor g, Font font, int mouseX, int mouseY, int screenW, int screenH) {
        g.pose().pushMatrix();
        // Moves to a later drawing layer so the menu covers whatever the screen has already drawn.
        g.nextStratum();
        Entry hovered = draw(g, font, entries, x, y, width, mouseX, mouseY);
        // Only the top-level panel's hovered row opens or closes submenus, and a disabled parent
        // never opens one.
        if (hovered != null && !hovered.children.isEmpty() && hovered.enabled) {
            if (openSub != hovered) {
                openSub = hovered;
                subWidth = measure(font, hovered.children);
                // Anchor the submenu to the parent row, flipping left if it would spill off-screen.
                int index = entries.indexOf(hovered);
                int rowY = y + 2;
                for (int i = 0; i < index; ++i) rowY += entries.get(i).separator ? 5 : ROW;
                // The submenu overlaps the parent by 2 pixels. For example, x=300, width=80,
                // subWidth=70 and screenW=420 give 448>420, so it flips to subX=232.
                subX = (x + width - 2 + subWidth > screenW) ? x - subWidth + 2 : x + width - 2;
                // Subtracting 2 lines up the submenu's first row with its parent row, because rows
                // start 2 pixels below a panel's top.
                subY = Math.min(rowY - 2, screenH - height(hovered.children) - 2);
            }
        } else if (hovered != null && hovered.children.isEmpty() && !insideSub(mouseX, mouseY)) {
            openSub = null;
        }
        if (openSub != null) draw(g, font, openSub.children, subX, subY, subWidth, mouseX, mouseY);
        g.pose().popMatrix();
    }

    private boolean insideSub(double mx, double my) {
        return openSub != null && mx >= subX && mx < subX + subWidth && my >= subY && my < subY + height(openSub.children);
    }

    /** Draws one panel; returns the row hovered by the cursor, if any. */
    @Nullable
    private static Entry draw(GuiGraphicsExtractor g, Font font, List<Entry> list, int x, int y, int w, int mx, int my) {
        int h = height(list);
        Theme.panel(g, x, y, w, h, -1543109);
        Entry hovered = null;
        int rowY = y + 2;
        for (Entry e : list) {
            if (e.separator) {
                g.fill(x + 4, rowY + 2, x + w - 4, rowY + 3, -12898517);
                rowY += 5;
                continue;
            }
            // The hover test uses ROW even for the last row, matching hit so that what is
            // highlighted is what gets clicked.
            boolean hover = mx >= x && mx < x + w && my >= rowY && my < rowY + ROW;
            if (hover) {
                hovered = e;
                if (e.enabled) g.fill(x + 1, rowY, x + w - 1, rowY + ROW, 1088975931);
            }
            // Disabled entries use a fixed colour for both icon and label, and get no hover fill.
            int color = e.enabled ? e.color : -9806252;
            if (e.icon != null) GuiIcons.draw(g, e.icon, x + 4, rowY + 2, 9.0F, color);
            g.text(font, e.label, x + 16, rowY + 3, color, false);
            if (!e.children.isEmpty()) g.text(font, "\u203a", x + w - 9, rowY + 3, -6517122, false);
            rowY += ROW;
        }
        return hovered;
    }

    /** @return true when the menu consumed the click (action fired or a submenu row was hit). */
    public boolean click(double mx, double my) {
        Entry e = hit(entries, x, y, width, mx, my);
        // The top-level panel is checked first, so it wins where the two panels overlap.
        if (e == null && openSub != null) e = hit(openSub.children, subX, subY, subWidth, mx, my);
        // Disabled or actionless rows still consume the click when they have children, so clicking
        // a submenu parent doesn't fall through to the screen.
        if (e == null || !e.enabled || e.action == null) return e != null && !e.children.isEmpty();
        e.action.run();
        return true;
    }

    /** @return true while the cursor is over the menu (or its open submenu). */
    public boolean contains(double mx, double my) {
        return (mx >= x && mx < x + width && my >= y && my < y + height(entries)) || insideSub(mx, my);
    }

    @Nullable
    private static Entry hit(List<Entry> list, int x, int y, int w, double mx, double my) {
        int rowY = y + 2;
        for (Entry e : list) {
            // Separators are never returned but still advance rowY by 5, keeping later rows
            // aligned with draw.
            int h = e.separator ? 5 : ROW;
            if (!e.separator && mx >= x && mx < x + w && my >= rowY && my < rowY + h) return e;
            rowY += h;
        }
        return null;
    }
}
