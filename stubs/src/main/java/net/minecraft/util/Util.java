/* Stand-in for the host (Minecraft): misc helpers, written from the mod's callers. */
package net.minecraft.util;

public final class Util {
    private Util() {
    }

    /** Monotonic milliseconds. */
    public static long getMillis() {
        return System.nanoTime() / 1_000_000L;
    }
}
