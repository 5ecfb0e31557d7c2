/*
 * Draws the quest canvas's shapes: quest nodes and their glow from the shape textures
 * (corerpg_quests:textures/gui/shape/<texture>.png for the body and <texture>_outline.png for the
 * rim, both tinted), and dependency lines, dashed lines and arrowheads as thin rectangles turned
 * along their direction with the pose. Coordinates are floats, centres for nodes.
 */
package dev.meltevel.corerpg.quests.client.render;

import dev.meltevel.corerpg.quests.CoreQuests;
import dev.meltevel.corerpg.quests.book.QuestShape;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

/** Node shapes and connecting lines on the quest canvas. */
public final class ShapeRenderer {
    private static final Map<QuestShape, Identifier> BODY = new EnumMap<>(QuestShape.class);
    private static final Map<QuestShape, Identifier> OUTLINE = new EnumMap<>(QuestShape.class);

    private ShapeRenderer() {}

    /**
     * A node centred on (cx, cy), size pixels across. A colour with zero alpha skips that layer,
     * so a fill of 0 draws only the rim. NONE draws nothing; DEFAULT draws as a circle.
     */
    public static void node(GuiGraphicsExtractor g, QuestShape shape, float cx, float cy, float size, int fill,
            int outline) {
        if (shape == QuestShape.NONE) return;
        if (shape == QuestShape.DEFAULT) shape = QuestShape.CIRCLE;
        if (fill >>> 24 != 0) blit(g, BODY.computeIfAbsent(shape, s -> texture(s, "")), cx, cy, size, fill);
        if (outline >>> 24 != 0) blit(g, OUTLINE.computeIfAbsent(shape, s -> texture(s, "_outline")), cx, cy, size, outline);
    }

    /** A soft halo behind a node: the shape's body in three widening, fading layers. */
    public static void glow(GuiGraphicsExtractor g, QuestShape shape, float cx, float cy, float size, int color) {
        int alpha = color >>> 24;
        for (int i = 3; i >= 1; i--) {
            node(g, shape == QuestShape.NONE ? QuestShape.CIRCLE : shape, cx, cy, size * (1 + 0.12f * i),
                    Theme.withAlpha(color, alpha / (i + 1)), 0);
        }
    }

    /** A straight line of the given thickness from (x0, y0) to (x1, y1). */
    public static void line(GuiGraphicsExtractor g, float x0, float y0, float x1, float y1, float thickness,
            int color) {
        float length = (float) Math.hypot(x1 - x0, y1 - y0);
        if (length < 0.01f) return;
        along(g, x0, y0, x1 - x0, y1 - y0);
        rect(g, 0, -thickness / 2, length, thickness, color);
        g.pose().popMatrix();
    }

    /**
     * A dashed line: dashes of length dash separated by gap, shifted forward by phase, so a
     * growing phase moves the dashes from the start towards the end.
     */
    public static void dashed(GuiGraphicsExtractor g, float x0, float y0, float x1, float y1, float thickness,
            float dash, float gap, float phase, int color) {
        float length = (float) Math.hypot(x1 - x0, y1 - y0);
        float period = dash + gap;
        if (length < 0.01f || period <= 0) return;
        along(g, x0, y0, x1 - x0, y1 - y0);
        for (float s = phase % period - period; s < length; s += period) {
            float from = Math.max(0, s);
            float to = Math.min(length, s + dash);
            if (to > from) rect(g, from, -thickness / 2, to - from, thickness, color);
        }
        g.pose().popMatrix();
    }

    /** A filled arrowhead of the given length whose tip is at (x, y), pointing along (dx, dy). */
    public static void arrowHead(GuiGraphicsExtractor g, float x, float y, float dx, float dy, float size,
            int color) {
        if (dx == 0 && dy == 0) return;
        along(g, x, y, dx, dy);
        // The triangle is built from slices that narrow towards the tip, which sits at the origin.
        int slices = Math.max(4, (int) Math.ceil(size));
        float step = size / slices;
        for (int i = 0; i < slices; i++) {
            float half = size * 0.5f * (1 - (i + 0.5f) / slices);
            rect(g, -size + i * step, -half, step, half * 2, color);
        }
        g.pose().popMatrix();
    }

    private static Identifier texture(QuestShape shape, String suffix) {
        return CoreQuests.id("textures/gui/shape/" + shape.texture() + suffix + ".png");
    }

    private static void blit(GuiGraphicsExtractor g, Identifier texture, float cx, float cy, float size, int color) {
        g.pose().pushMatrix();
        g.pose().translate(cx - size / 2, cy - size / 2);
        g.pose().scale(size / 16f, size / 16f);
        g.blit(RenderPipelines.GUI_TEXTURED, texture, 0, 0, 0.0F, 0.0F, 16, 16, 16, 16, color);
        g.pose().popMatrix();
    }

    /** Pushes the pose, moved to (x, y) and turned so +x runs along (dx, dy); the caller pops. */
    private static void along(GuiGraphicsExtractor g, float x, float y, float dx, float dy) {
        g.pose().pushMatrix();
        g.pose().translate(x, y);
        g.pose().rotate((float) Math.atan2(dy, dx));
    }

    /** A filled rectangle at float coordinates in the current pose. */
    private static void rect(GuiGraphicsExtractor g, float x, float y, float w, float h, int color) {
        g.pose().pushMatrix();
        g.pose().translate(x, y);
        g.pose().scale(w, h);
        g.fill(0, 0, 1, 1, color);
        g.pose().popMatrix();
    }
}
