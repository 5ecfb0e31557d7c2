/*
 * Turns stored description strings into Minecraft chat text. format makes a translatable component
 * from a "lang:" key, or else a literal after toSection rewrites &-codes into §-codes; plain
 * strips those codes for uncoloured text. duration and compact render seconds and counts as short
 * labels.
 */
package dev.meltevel.corerpg.quests.util;

import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * Rich text handling. Descriptions are strings with {@code &} color codes, Minecraft components
 * use {@code §} codes. The {@code lang:} prefix selects a pack-provided translation key.
 */
public final class TextUtil {
    /** Page separator marker in description text. */
    public static final String PAGE_BREAK = "{@pagebreak}";

    /**
     * The lookbehind skips an & preceded by a backslash, so "\&a" stays literal; upper-case codes
     * also match and are lowercased.
     */
    private static final Pattern CODES = Pattern.compile("(?<!\\\\)&([0-9a-fk-orA-FK-OR])");
    private static final Pattern SECTION_CODES = Pattern.compile("§[0-9a-fk-orA-FK-OR]");

    private TextUtil() {}

    /** A component for display: resolves {@code lang:} keys, else §-text. */
    public static MutableComponent format(String raw) {
        if (raw == null || raw.isEmpty()) return Component.empty();
        if (raw.startsWith("lang:")) {
            // Everything after "lang:" is trimmed and used as the translation key, with no colour
            // conversion.
            return Component.translatable(raw.substring(5).trim());
        }
        return Component.literal(toSection(raw));
    }

    /** Converts {@code &}-codes (and {@code \&} escapes) into {@code §}-codes. */
    public static String toSection(String raw) {
        String s = CODES.matcher(raw).replaceAll(m -> "§" + m.group(1).toLowerCase(Locale.ROOT));
        // Escapes are undone only after conversion; in the other order "\&a" would first become
        // "&a" and then be coloured.
        return s.replace("\\&", "&");
    }

    public static String plain(String raw) {
        if (raw == null) return "";
        // Removes § codes from the raw text as well as those produced by toSection; a null input
        // gives an empty string.
        return SECTION_CODES.matcher(toSection(raw)).replaceAll("");
    }

    public static boolean isBlank(List<String> lines) {
        for (String line : lines) {
            if (!line.isBlank()) return false;
        }
        // An empty list counts as blank.
        return true;
    }

    /** Compact duration, e.g. 3700 → "1h 1m". */
    public static String duration(long seconds) {
        if (seconds <= 0) return "0s";
        // Worked example 3700: d=0, h=1, m=1, s=40; seconds are dropped once hours show, giving
        // "1h 1m".
        long d = seconds / 86400; long h = (seconds % 86400) / 3600;
        long m = (seconds % 3600) / 60; long s = seconds % 60;
        StringBuilder sb = new StringBuilder();
        if (d > 0) sb.append(d).append("d ");
        if (h > 0) sb.append(h).append("h ");
        // Minutes are shown only below a day and seconds only below an hour, e.g. 90061 gives "1d
        // 1h".
        if (m > 0 && d == 0) sb.append(m).append("m ");
        if (s > 0 && d == 0 && h == 0) sb.append(s).append("s ");
        return sb.toString().trim();
    }

    /** Compact large numbers: 12345 → "12.3k", 2000000 → "2M". */
    public static String compact(long value) {
        // Values below 10,000, negatives included, are printed in full with grouping, e.g. 9999
        // gives "9,999".
        if (value < 10_000) return String.format(Locale.ROOT, "%,d", value);
        // A value that rounds up to 1000.0 of a unit takes the next one, e.g. 999950 gives "1M".
        if (value < 999_950) return trim(value / 1_000d) + "k";
        if (value < 999_950_000) return trim(value / 1_000_000d) + "M";
        return trim(value / 1_000_000_000d) + "B";
    }

    private static String trim(double v) {
        // One decimal place, with ".0" dropped, e.g. 12345 gives 12.345, which prints as "12.3",
        // and 2000000 gives "2".
        String s = String.format(Locale.ROOT, "%.1f", v);
        return s.endsWith(".0") ? s.substring(0, s.length() - 2) : s;
    }
}
