/* Stand-in for the host's (Minecraft) Font, written from the mod's callers: a fixed-width font, 6 px a character and
 * 9 px a line. Section-sign formatting codes take no width and style the text that follows. */
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.locale.Language;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.StringDecomposer;

public class Font {
    public static final int CHAR_WIDTH = 6;
    public final int lineHeight = 9;

    /** One laid-out character with its style. */
    public record Glyph(int codepoint, Style style) {}

    public int width(String text) { return text == null ? 0 : CHAR_WIDTH * glyphs(text).size(); }

    public int width(FormattedText text) { return CHAR_WIDTH * glyphs(text).size(); }

    public int width(FormattedCharSequence text) { return CHAR_WIDTH * glyphs(text).size(); }

    /** The longest prefix of text (formatting codes kept) that fits maxWidth. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        int w = 0, i = 0;
        while (i < text.length()) {
            if (text.charAt(i) == '\u00a7' && i + 1 < text.length()) { i += 2; continue; }
            if (w + CHAR_WIDTH > maxWidth) break;
            w += CHAR_WIDTH;
            i += Character.charCount(text.codePointAt(i));
        }
        return text.substring(0, i);
    }

    /** The styled prefix of text that fits maxWidth. */
    public FormattedText substrByWidth(FormattedText text, int maxWidth) {
        List<Glyph> g = glyphs(text);
        g = g.subList(0, Math.min(g.size(), Math.max(0, maxWidth / CHAR_WIDTH)));
        List<FormattedText> runs = new ArrayList<>();
        for (int i = 0; i < g.size(); ) {
            StringBuilder sb = new StringBuilder();
            Style style = g.get(i).style();
            for (; i < g.size() && g.get(i).style().equals(style); i++) sb.appendCodePoint(g.get(i).codepoint());
            runs.add(FormattedText.of(sb.toString(), style));
        }
        return FormattedText.composite(runs);
    }

    /** Word-wraps text to lines no wider than maxWidth (breaking at spaces, or inside over-long words, and at newlines). */
    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        List<FormattedCharSequence> out = new ArrayList<>();
        for (List<Glyph> line : wrap(glyphs(text), maxWidth)) out.add(sequence(line));
        return out;
    }

    /** The same wrapping for plain text (no formatting codes), as strings. */
    public List<String> wrap(String text, int maxWidth) {
        List<Glyph> g = new ArrayList<>();
        text.codePoints().forEach(cp -> g.add(new Glyph(cp, Style.EMPTY)));
        List<String> out = new ArrayList<>();
        for (List<Glyph> line : wrap(g, maxWidth)) {
            StringBuilder sb = new StringBuilder();
            line.forEach(c -> sb.appendCodePoint(c.codepoint()));
            out.add(sb.toString());
        }
        return out;
    }

    private static List<List<Glyph>> wrap(List<Glyph> all, int maxWidth) {
        int max = Math.max(1, maxWidth / CHAR_WIDTH);
        List<List<Glyph>> out = new ArrayList<>();
        int start = 0;
        for (int i = 0; i <= all.size(); i++) {
            if (i < all.size() && all.get(i).codepoint() != '\n') continue;
            List<Glyph> p = all.subList(start, i);
            while (p.size() > max) {
                int space = -1;
                for (int k = max; k > 0; k--) if (p.get(k).codepoint() == ' ') { space = k; break; }
                out.add(p.subList(0, space > 0 ? space : max));
                p = p.subList(space > 0 ? space + 1 : max, p.size());
            }
            out.add(p);
            start = i + 1;
        }
        return out;
    }

    public static List<Glyph> glyphs(String text) {
        List<Glyph> out = new ArrayList<>();
        StringDecomposer.iterateFormatted(text, Style.EMPTY, (pos, style, cp) -> out.add(new Glyph(cp, style)));
        return out;
    }

    public static List<Glyph> glyphs(FormattedText text) { return glyphs(Language.getInstance().getVisualOrder(text)); }

    public static List<Glyph> glyphs(FormattedCharSequence text) {
        List<Glyph> out = new ArrayList<>();
        text.accept((pos, style, cp) -> out.add(new Glyph(cp, style)));
        return out;
    }

    public static FormattedCharSequence sequence(List<Glyph> glyphs) {
        List<Glyph> copy = List.copyOf(glyphs);
        return sink -> {
            for (int i = 0; i < copy.size(); i++) if (!sink.accept(i, copy.get(i).style(), copy.get(i).codepoint())) return false;
            return true;
        };
    }

    /** The characters of a sequence. */
    public static String text(List<Glyph> glyphs) {
        StringBuilder sb = new StringBuilder();
        glyphs.forEach(g -> sb.appendCodePoint(g.codepoint()));
        return sb.toString();
    }

}
