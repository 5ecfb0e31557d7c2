/*
 * Builds and checks short lowercase ids made only of letters, digits, underscore, dot, slash and
 * dash, from 1 to 64 characters long. sanitize turns free text into such an id, and random makes
 * an eight-digit hex id. unique and uniqueFrom keep proposing candidates until the caller's
 * predicate reports one as free, so uniqueness rests entirely on that predicate.
 */
package dev.meltevel.corerpg.quests.util;

import java.util.Locale;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Predicate;
import java.util.regex.Pattern;

public final class Ids {
    private static final Pattern VALID = Pattern.compile("[a-z0-9_./-]{1,64}");

    private Ids() {}

    public static boolean isValid(String id) {
        return id != null && VALID.matcher(id).matches();
    }

    public static String sanitize(String text) {
        String s = text.toLowerCase(Locale.ROOT)
                .replaceAll("&[0-9a-fk-or]", "") // strip color codes
                .replaceAll("[^a-z0-9_./-]+", "_");
        // Collapses runs of underscores and trims them from both ends, e.g. "&aIron Sword!" is
        // lowercased, loses "&a", becomes "iron_sword_" and ends as "iron_sword".
        s = s.replaceAll("_+", "_").replaceAll("^_|_$", "");
        // Input with no usable characters still yields a valid id.
        if (s.isEmpty()) s = "id";
        return s.length() > 64 ? s.substring(0, 64) : s;
    }

    public static String random() {
        // Zero-padded to eight hex digits; negative ints print as their full 32-bit
        // two's-complement form, so the length is always 8.
        return String.format(Locale.ROOT, "%08x", ThreadLocalRandom.current().nextInt());
    }

    public static String unique(Predicate<String> taken) {
        // Gives up after 1000 random draws and throws instead of looping forever.
        for (int i = 0; i < 1000; i++) {
            String id = random();
            if (!taken.test(id)) return id;
        }
        throw new IllegalStateException("Could not find a free id");
    }

    /** Derive a unique id from a human name (slugified), falling back to random. */
    public static String uniqueFrom(String base, Predicate<String> taken) {
        String clean = sanitize(base);
        if (!taken.test(clean)) return clean;
        for (int i = 2; i < 10000; i++) {
            String suffix = "_" + i;
            // Cuts the base so base plus suffix stays within 64, e.g. a 64-character base with
            // "_2" keeps its first 62 characters.
            String candidate = (clean.length() + suffix.length() > 64
                    ? clean.substring(0, 64 - suffix.length()) : clean) + suffix;
            if (!taken.test(candidate)) return candidate;
        }
        // After suffixes 2 to 9999 are all taken, falls back to a random id.
        return unique(taken);
    }
}
