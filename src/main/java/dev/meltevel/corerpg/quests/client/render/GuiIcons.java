/*
 * Draws the mod's small GUI icons (check, lock, search, arrows, ...) from
 * corerpg_quests:textures/gui/icon/<name>.png, tinted and scaled to any size by moving and
 * scaling the pose around a fixed 16-unit draw, as IconRenderer does for book icons.
 */
package dev.meltevel.corerpg.quests.client.render;

import dev.meltevel.corerpg.quests.CoreQuests;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

/** The named GUI icons. */
public final class GuiIcons {
    /** Texture ids by icon name, built on first use. */
    private static final Map<String, Identifier> TEXTURES = new HashMap<>();

    private GuiIcons() {}

    /** Draws icon {@code name} with its top-left corner at (x, y), size pixels square, tinted. */
    public static void draw(GuiGraphicsExtractor g, String name, float x, float y, float size, int color) {
        Identifier texture = TEXTURES.computeIfAbsent(name,
                n -> CoreQuests.id("textures/gui/icon/" + n + ".png"));
        g.pose().pushMatrix();
        g.pose().translate(x, y);
        g.pose().scale(size / 16f, size / 16f);
        g.blit(RenderPipelines.GUI_TEXTURED, texture, 0, 0, 0.0F, 0.0F, 16, 16, 16, 16, color);
        g.pose().popMatrix();
    }
}
