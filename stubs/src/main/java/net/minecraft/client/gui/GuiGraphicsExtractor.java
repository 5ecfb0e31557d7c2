/* Stand-in for the host's (Minecraft) GuiGraphicsExtractor, written from the mod's callers. It paints fills, gradients, text,
 * items (tinted boxes) and textures (classpath PNGs, else tinted boxes) into a BufferedImage, through the pose
 * (org.joml.Matrix3x2fStack) and the scissor stack, and keeps the list of texts drawn. As in the host, within one stratum
 * all shapes are painted before all texts; nextStratum() starts a layer above. flush() paints everything queued. */
package net.minecraft.client.gui;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix3x2f;
import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

public class GuiGraphicsExtractor {
    /** A text as drawn: its characters, its GUI position after the pose, and its colour. */
    public record Text(String text, int x, int y, int color) {}

    private static final Map<String, BufferedImage> TEXTURES = new HashMap<>();
    private static final java.awt.Font AWT_FONT = new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 8);
    private static boolean noFonts;

    private final int width, height, scale;
    private final BufferedImage image;
    private final Graphics2D g2;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(32);
    private final Deque<Rectangle2D> scissors = new ArrayDeque<>();
    private final List<List<Runnable>[]> strata = new ArrayList<>();
    private final List<Text> texts = new ArrayList<>();
    private List<Component> tooltip;
    private int tooltipX, tooltipY;

    /** A canvas of width x height GUI pixels, painted at scale device pixels per GUI pixel. */
    public GuiGraphicsExtractor(int width, int height, int scale) {
        this.width = width;
        this.height = height;
        this.scale = scale;
        this.image = new BufferedImage(width * scale, height * scale, BufferedImage.TYPE_INT_RGB);
        this.g2 = image.createGraphics();
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        nextStratum();
    }

    public int guiWidth() { return width; }
    public int guiHeight() { return height; }
    public Matrix3x2fStack pose() { return pose; }

    /** Every text drawn so far, in call order (texts starting outside the scissor are left out); items show as "[id]". */
    public List<Text> texts() { return texts; }

    /** The painted image; paints whatever is still queued first. */
    public BufferedImage image() {
        flush();
        return image;
    }

    @SuppressWarnings("unchecked")
    public void nextStratum() { strata.add(new List[] {new ArrayList<Runnable>(), new ArrayList<Runnable>()}); }

    public void enableScissor(int x0, int y0, int x1, int y1) {
        Rectangle2D r = device().createTransformedShape(new Rectangle2D.Float(x0, y0, x1 - x0, y1 - y0)).getBounds2D();
        if (!scissors.isEmpty()) r = r.createIntersection(scissors.peek());
        scissors.push(r);
    }

    public void disableScissor() { scissors.pop(); }

    public void fill(int x0, int y0, int x1, int y1, int color) {
        Rectangle2D r = new Rectangle2D.Float(Math.min(x0, x1), Math.min(y0, y1), Math.abs(x1 - x0), Math.abs(y1 - y0));
        queue(false, g -> { g.setColor(argb(color)); g.fill(r); });
    }

    public void fillGradient(int x0, int y0, int x1, int y1, int top, int bottom) {
        queue(false, g -> {
            g.setPaint(new GradientPaint(0, y0, argb(top), 0, y1, argb(bottom)));
            g.fill(new Rectangle2D.Float(x0, y0, x1 - x0, y1 - y0));
        });
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        if (text != null) text(Font.glyphs(text), x, y, color, shadow);
    }

    public void text(Font font, FormattedText text, int x, int y, int color, boolean shadow) {
        text(Font.glyphs(text), x, y, color, shadow);
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        text(Font.glyphs(text), x, y, color, shadow);
    }

    // Records the text (unless outside the scissor) and queues its painting; colourless text (alpha 0) is not drawn.
    private void text(List<Font.Glyph> glyphs, int x, int y, int color, boolean shadow) {
        if ((color >>> 24) == 0 || glyphs.isEmpty()) return;
        Point2D p = device().transform(new Point2D.Float(x, y), null);
        if (scissors.isEmpty() || scissors.peek().contains(p)) {
            Vector2f gui = pose.transformPosition(x, y, new Vector2f());
            texts.add(new Text(Font.text(glyphs), Math.round(gui.x), Math.round(gui.y), color));
        }
        queue(true, g -> {
            if (shadow) paintText(g, glyphs, x + 1, y + 1, color, true);
            paintText(g, glyphs, x, y, color, false);
        });
    }

    public void centeredText(Font font, FormattedText text, int x, int y, int color) {
        text(font, text, x - font.width(text) / 2, y, color, true);
    }

    public void centeredText(Font font, FormattedCharSequence text, int x, int y, int color) {
        text(font, text, x - font.width(text) / 2, y, color, true);
    }

    public void centeredText(Font font, String text, int x, int y, int color) {
        text(font, text, x - font.width(text) / 2, y, color, true);
    }

    /** An item as a 16x16 box tinted from its id, with the first letter of its name; recorded as "[id]" ("[id] glint" with the glint). */
    public void item(ItemStack stack, int x, int y) {
        if (stack == null || stack.isEmpty()) return;
        String id = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
        int tint = 0xFF000000 | (id.hashCode() & 0x7F7F7F) | 0x303030;
        fill(x + 1, y + 1, x + 15, y + 15, tint);
        outline(x + 1, y + 1, 14, 14, 0xFF000000 | ((tint & 0xFEFEFE) >> 1));
        String name = id.substring(id.indexOf(':') + 1);
        Point2D.Float at = new Point2D.Float(x + 5, y + 4);
        List<Font.Glyph> letter = Font.glyphs(name.substring(0, 1).toUpperCase());
        queue(true, g -> paintText(g, letter, at.x, at.y, 0xFFFFFFFF, false));
        // The enchantment glint: a violet sheen over the item.
        if (stack.hasFoil()) fill(x + 1, y + 1, x + 15, y + 15, 0x70A050FF);
        Vector2f gui = pose.transformPosition(x, y, new Vector2f());
        texts.add(new Text("[" + id + "]" + (stack.hasFoil() ? " glint" : ""), Math.round(gui.x), Math.round(gui.y), tint));
    }

    public void fakeItem(ItemStack stack, int x, int y) { item(stack, x, y); }

    /** The stack count in the bottom-right corner when it is not 1. */
    public void itemDecorations(Font font, ItemStack stack, int x, int y) {
        if (stack == null || stack.isEmpty() || stack.getCount() == 1) return;
        String count = String.valueOf(stack.getCount());
        text(font, count, x + 17 - font.width(count), y + 9, 0xFFFFFFFF, true);
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int w, int h,
                     int texW, int texH, int tint) {
        blit(pipeline, texture, x, y, u, v, w, h, w, h, texW, texH, tint);
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int w, int h,
                     int uw, int vh, int texW, int texH) {
        blit(pipeline, texture, x, y, u, v, w, h, uw, vh, texW, texH, 0xFFFFFFFF);
    }

    /** Draws the region (u, v, uw, vh) of a texW x texH texture into (x, y, w, h), or a tinted box when there is no such PNG. */
    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int w, int h,
                     int uw, int vh, int texW, int texH, int tint) {
        BufferedImage img = texture(texture);
        if (img == null) {
            fill(x, y, x + w, y + h, (tint & 0xFFFFFF) | ((tint >>> 25) << 24));
            outline(x, y, w, h, tint);
            return;
        }
        float sx = img.getWidth() / (float) texW, sy = img.getHeight() / (float) texH;
        BufferedImage src = tinted(img, tint);
        queue(false, g -> {
            g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (tint >>> 24) / 255f));
            g.drawImage(src, x, y, x + w, y + h, Math.round(u * sx), Math.round(v * sy),
                    Math.round((u + uw) * sx), Math.round((v + vh) * sy), null);
            g.setComposite(AlphaComposite.SrcOver);
        });
    }

    public void setComponentTooltipForNextFrame(Font font, List<Component> lines, int x, int y) {
        tooltip = List.copyOf(lines);
        tooltipX = x;
        tooltipY = y;
    }

    public void setTooltipForNextFrame(Font font, ItemStack stack, int x, int y) {
        setComponentTooltipForNextFrame(font, Screen.getTooltipFromItem(Minecraft.getInstance(), stack), x, y);
    }

    /** Draws the tooltip set during this frame, above everything so far. */
    public void extractDeferredTooltip(Font font) {
        if (tooltip == null || tooltip.isEmpty()) return;
        List<Component> lines = tooltip;
        tooltip = null;
        int w = 0;
        for (Component c : lines) w = Math.max(w, font.width(c));
        int h = lines.size() * 10 - 2;
        int x = Math.max(4, Math.min(tooltipX + 12, width - w - 4));
        int y = Math.max(4, Math.min(tooltipY - 12, height - h - 4));
        pose.pushMatrix();
        pose.identity();
        nextStratum();
        fill(x - 3, y - 3, x + w + 3, y + h + 3, 0xF0100010);
        outline(x - 3, y - 3, w + 6, h + 6, 0xFF5000FF);
        for (int i = 0; i < lines.size(); i++) text(font, lines.get(i), x, y + i * 10, 0xFFFFFFFF, true);
        pose.popMatrix();
    }

    /** A one-pixel rectangle outline. */
    public void outline(int x, int y, int w, int h, int color) {
        fill(x, y, x + w, y + 1, color);
        fill(x, y + h - 1, x + w, y + h, color);
        fill(x, y + 1, x + 1, y + h - 1, color);
        fill(x + w - 1, y + 1, x + w, y + h - 1, color);
    }

    /** Paints all queued strata: per stratum, shapes first, then texts. */
    public void flush() {
        for (List<Runnable>[] layer : strata) {
            layer[0].forEach(Runnable::run);
            layer[1].forEach(Runnable::run);
        }
        strata.clear();
        nextStratum();
    }

    // The current pose in device pixels.
    private AffineTransform device() {
        Matrix3x2f m = pose;
        AffineTransform t = AffineTransform.getScaleInstance(scale, scale);
        t.concatenate(new AffineTransform(m.m00(), m.m01(), m.m10(), m.m11(), m.m20(), m.m21()));
        return t;
    }

    // Queues a paint with the pose and scissor of the moment of the call.
    private void queue(boolean text, Consumer<Graphics2D> paint) {
        AffineTransform t = device();
        Shape clip = scissors.peek();
        strata.get(strata.size() - 1)[text ? 1 : 0].add(() -> {
            g2.setTransform(new AffineTransform());
            g2.setClip(clip);
            g2.setTransform(t);
            paint.accept(g2);
            g2.setPaint(null);
        });
    }

    // Paints fixed-width glyphs in their style's colour, bold, italic, underline and strikethrough.
    private static void paintText(Graphics2D g, List<Font.Glyph> glyphs, float x, float y, int color, boolean shadow) {
        for (Font.Glyph glyph : glyphs) {
            Style s = glyph.style();
            int rgb = s.getColor() != null ? s.getColor().getValue() : color & 0xFFFFFF;
            if (shadow) rgb = (rgb & 0xFCFCFC) >> 2;
            g.setColor(argb((color & 0xFF000000) | rgb));
            g.setFont(AWT_FONT.deriveFont((s.isBold() ? java.awt.Font.BOLD : 0) | (s.isItalic() ? java.awt.Font.ITALIC : 0)));
            if (glyph.codepoint() != ' ') {
                try {
                    if (!noFonts) g.drawString(Character.toString(glyph.codepoint()), x, y + 7);
                } catch (Throwable e) {
                    noFonts = true;
                }
                if (noFonts) g.fill(new Rectangle2D.Float(x + 1, y + 1, 4, 6));
            }
            if (s.isUnderlined()) g.fill(new Rectangle2D.Float(x - 1, y + 8, Font.CHAR_WIDTH, 1));
            if (s.isStrikethrough()) g.fill(new Rectangle2D.Float(x - 1, y + 3.5f, Font.CHAR_WIDTH, 1));
            x += Font.CHAR_WIDTH;
        }
    }

    private static Color argb(int c) { return new Color(c, true); }

    // The image with each pixel's colour multiplied by the tint's, as the game's textured pipelines do.
    private static BufferedImage tinted(BufferedImage img, int tint) {
        if ((tint & 0xFFFFFF) == 0xFFFFFF) return img;
        BufferedImage out = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                int p = img.getRGB(x, y), c = p & 0xFF000000;
                for (int shift = 0; shift < 24; shift += 8) c |= ((p >> shift & 255) * (tint >> shift & 255) / 255) << shift;
                out.setRGB(x, y, c);
            }
        }
        return out;
    }

    // A texture from assets/<namespace>/<path>(.png) on the class path, or null.
    private static BufferedImage texture(Identifier id) {
        return TEXTURES.computeIfAbsent(id.toString(), k -> {
            String path = "assets/" + id.getNamespace() + "/" + id.getPath() + (id.getPath().endsWith(".png") ? "" : ".png");
            try (InputStream in = GuiGraphicsExtractor.class.getClassLoader().getResourceAsStream(path)) {
                return in == null ? null : ImageIO.read(in);
            } catch (Exception e) {
                return null;
            }
        });
    }
}
