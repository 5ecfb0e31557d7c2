/* Stand-in for the host (Minecraft): walks text applying §-format codes to the style. */
package net.minecraft.util;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Style;

public final class StringDecomposer {
    private StringDecomposer() {
    }

    /** Feeds the code points of {@code text} except §x codes, which change the style (§r back to {@code base}). */
    public static boolean iterateFormatted(String text, Style base, FormattedCharSink sink) {
        Style style = base;
        for (int i = 0; i < text.length(); ) {
            char c = text.charAt(i);
            if (c == ChatFormatting.PREFIX_CODE) {
                if (i + 1 >= text.length()) break;
                ChatFormatting f = ChatFormatting.getByCode(text.charAt(i + 1));
                if (f != null) style = f == ChatFormatting.RESET ? base : style.applyLegacyFormat(f);
                i += 2;
                continue;
            }
            int cp = text.codePointAt(i);
            if (!sink.accept(i, style, cp)) return false;
            i += Character.charCount(cp);
        }
        return true;
    }
}
