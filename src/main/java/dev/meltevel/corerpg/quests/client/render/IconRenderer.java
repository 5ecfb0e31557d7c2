/*
 * Draws an icon at a point and size by moving and scaling the pose so that a fixed 16-unit draw
 * fills the requested size. It then blits the icon's texture or draws its item stack, and restores
 * the pose afterwards. All overloads end in the tinted float version.
 */
package dev.meltevel.corerpg.quests.client.render;

import dev.meltevel.corerpg.quests.book.Icon;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;

/** Draws an {@link Icon} (texture or fake item) at a position. */
public final class IconRenderer {
    private IconRenderer() {}

    public static void render(GuiGraphicsExtractor g, Icon icon, float x, float y, float size) {
        render(g, icon, x, y, size, 0xFFFFFFFF);
    }

    public static void render(GuiGraphicsExtractor g, Icon icon, float x, float y, float size, int tint) {
        // Empty icons return before the push, so the push and pop always stay paired.
        if (icon.isEmpty()) return;
        g.pose().pushMatrix();
        g.pose().translate(x, y);
        // A size of 10 gives a factor of 0.625, so the 16x16 draw below lands as a 10-pixel icon.
        g.pose().scale(size / 16f, size / 16f);
        // A texture takes priority over the stack, and the tint only affects the texture branch.
        if (icon.texture() != null) {
            g.blit(RenderPipelines.GUI_TEXTURED, icon.texture(), 0, 0, 0.0F, 0.0F, 16, 16, 16, 16, tint);
        } else {
            g.fakeItem(icon.stack(), 0, 0);
        }
        g.pose().popMatrix();
    }

    public static void render(GuiGraphicsExtractor g, Icon icon, int x, int y) {
        render(g, icon, x, y, 16);
    }

    /** Renders a 16px icon at a small on-screen size. */
    public static void renderSmall(GuiGraphicsExtractor g, Icon icon, int x, int y) {
        render(g, icon, x, y, 10);
    }
}
