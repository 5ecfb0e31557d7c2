/* Stand-in for the host (Minecraft): a seeded pseudo-random source (java.util.Random underneath). */
package net.minecraft.util;

import java.util.Random;

/**
 * Only three draws exist here, unlike Minecraft's RandomSource with nextLong, nextBoolean, fork
 * and more.
 */
public interface RandomSource {
    static RandomSource create() {
        return create(new Random().nextLong());
    }

    static RandomSource create(long seed) {
        Random r = new Random(seed);
        return new RandomSource() {
            @Override public int nextInt(int bound) { return r.nextInt(bound); }
            @Override public float nextFloat() { return r.nextFloat(); }
            @Override public double nextDouble() { return r.nextDouble(); }
        };
    }

    int nextInt(int bound);

    float nextFloat();

    double nextDouble();
}
