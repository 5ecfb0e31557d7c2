/*
 * Measures and draws a compact accented label pill, with draw taking its width from width() so
 * layout and drawing always agree. Hover changes only the alpha and the text color, never the
 * size, so a hovered pill does not shift the pills flowed after it.
 */
package dev.meltevel.corerpg.quests.client.screen.team;

import dev.meltevel.corerpg.quests.client.render.Theme;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/**
 * A small, accented pill: a filled body, an alpha-ramped outline, and
 * padded text, all sized to a compact 11-pixel pill. Hover brightens the
 * fill and outline and re-colors the text.
 */
/* loaded on the client only */
public final class Chip {

    /** The pill height. */
    public static final int HEIGHT = 11;

    private Chip() {
    }

    /** The pill width for {@code text}: the text plus 4px of padding each side. */
    public static int width(final Font font, final Component text) {
        // The 8 is 4px each side, matching the x + 4 text offset in draw; a 30px-wide text gives a
        // 38px pill.
        return font.width(text) + 8;
    }

    /**
     * Draws the pill at {@code (x, y)} at {@link #HEIGHT}, tinted with
     * {@code accent} (light cream text when hovered, the opaque accent color
     * otherwise).
     *
     * @return the pill width, so callers can flow the next pill after it
     */
    public static int draw(final GuiGraphicsExtractor g, final Font font,
            final Component text, final int x, final int y, final int accent,
            final boolean hovered) {
        final int w = width(font, text);
        // Fill alpha is 34 of 255 normally and 85 when hovered, so the accent shows as a faint
        // wash behind the text.
        g.fill(x, y, x + w, y + HEIGHT, Theme.withAlpha(accent, hovered ? 85 : 34));
        Theme.outline(g, x, y, w, HEIGHT, Theme.withAlpha(accent, hovered ? 255 : 160));
        g.text(font, text, x + 4, y + 2,
                hovered ? 0xFFF5E6C8 : (accent | 0xFF000000), false);
        return w;
    }
}
