/* Stand-in for the host (Minecraft): packed 0xAARRGGBB colour helpers, written from the mod's callers. */
package net.minecraft.util;

public final class ARGB {
    private ARGB() {
    }

    /** Each channel in 0..1. */
    public static int colorFromFloat(float alpha, float red, float green, float blue) {
        return channel(alpha) << 24 | channel(red) << 16 | channel(green) << 8 | channel(blue);
    }

    private static int channel(float v) {
        return Math.round(v * 255) & 0xFF;
    }
}
