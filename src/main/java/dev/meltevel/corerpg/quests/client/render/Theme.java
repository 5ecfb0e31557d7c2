/*
 * The shared look of the mod's screens and HUD: dark panels with an accent line, one-pixel
 * outlines and separators, progress bars, text scaled down to fit a width, the title font and
 * small colour helpers. Colours are ARGB ints throughout.
 */
package dev.meltevel.corerpg.quests.client.render;

import dev.meltevel.corerpg.quests.CoreQuests;
import dev.meltevel.corerpg.quests.config.CoreConfig;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FontDescription;

/** Drawing helpers for the quest book's style. */
public final class Theme {
    /** The bundled serif used for titles when fancy_fonts is on. */
    private static final FontDescription TITLE_FONT = new FontDescription.Resource(CoreQuests.id("title"));

    private static final int PANEL_FILL = 0xF2201A19;
    private static final int PANEL_BORDER = 0xFF3B2F2B;
    private static final int HUD_FILL = 0xB0181312;
    private static final int BAR_BACK = 0xFF181312;

    private Theme() {}

    /** A dark panel with a border and a two-pixel accent line along the top. */
    public static void panel(GuiGraphicsExtractor g, int x, int y, int w, int h, int accent) {
        g.fill(x, y, x + w, y + h, PANEL_FILL);
        outline(g, x, y, w, h, PANEL_BORDER);
        g.fill(x + 1, y + 1, x + w - 1, y + 3, accent);
    }

    /** A see-through panel for the HUD, marked by an accent strip down its left edge. */
    public static void hudPanel(GuiGraphicsExtractor g, int x, int y, int w, int h, int accent) {
        g.fill(x, y, x + w, y + h, HUD_FILL);
        g.fill(x, y, x + 2, y + h, accent);
    }

    /** A one-pixel frame just inside the box. */
    public static void outline(GuiGraphicsExtractor g, int x, int y, int w, int h, int color) {
        g.fill(x, y, x + w, y + 1, color);
        g.fill(x, y + h - 1, x + w, y + h, color);
        g.fill(x, y + 1, x + 1, y + h - 1, color);
        g.fill(x + w - 1, y + 1, x + w, y + h - 1, color);
    }

    /** A one-pixel horizontal rule. */
    public static void separator(GuiGraphicsExtractor g, int x, int y, int w, int color) {
        g.fill(x, y, x + w, y + 1, color);
    }

    /** A progress bar; the fraction is clamped to 0..1. */
    public static void bar(GuiGraphicsExtractor g, int x, int y, int w, int h, double fraction, int color) {
        g.fill(x, y, x + w, y + h, BAR_BACK);
        int filled = (int) Math.round(w * Math.max(0, Math.min(1, fraction)));
        if (filled > 0) g.fill(x, y, x + filled, y + h, color);
    }

    /** Draws text at (x, y), scaled down around its vertical centre when it is wider than maxWidth. */
    public static void drawFitted(GuiGraphicsExtractor g, Font font, Component text, int x, int y, int maxWidth,
            int color) {
        int width = font.width(text);
        if (width <= maxWidth || width == 0) {
            g.text(font, text, x, y, color, false);
            return;
        }
        float scale = Math.max(1, maxWidth) / (float) width;
        g.pose().pushMatrix();
        g.pose().translate(x, y + font.lineHeight * (1 - scale) / 2);
        g.pose().scale(scale, scale);
        g.text(font, text, 0, 0, color, false);
        g.pose().popMatrix();
    }

    /** The text in the title font when fancy_fonts is on; otherwise the text unchanged. */
    public static Component display(Component text) {
        if (!CoreConfig.CLIENT.fancyFonts.get()) return text;
        return text.copy().withStyle(s -> s.withFont(TITLE_FONT));
    }

    /** The colour with its alpha replaced; alpha is clamped to 0..255. */
    public static int withAlpha(int color, int alpha) {
        return Math.max(0, Math.min(255, alpha)) << 24 | color & 0xFFFFFF;
    }

    /** Blends each ARGB channel from a (t = 0) to b (t = 1). */
    public static int mix(int a, int b, float t) {
        int out = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            int ca = a >>> shift & 0xFF;
            int cb = b >>> shift & 0xFF;
            out |= Math.round(ca + (cb - ca) * t) << shift;
        }
        return out;
    }
}
