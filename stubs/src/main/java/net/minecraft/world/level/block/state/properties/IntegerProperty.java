/* Stand-in for the host (Minecraft): an integer block-state property (e.g. crop age), written from the mod's callers. */
package net.minecraft.world.level.block.state.properties;

import java.util.List;
import java.util.stream.IntStream;

public final class IntegerProperty extends Property<Integer> {
    private final List<Integer> values;
    private final int min, max;

    private IntegerProperty(String name, int min, int max) {
        super(name, Integer.class);
        this.min = min;
        this.max = max;
        this.values = IntStream.rangeClosed(min, max).boxed().toList();
    }

    public static IntegerProperty create(String name, int min, int max) { return new IntegerProperty(name, min, max); }

    public int min() { return min; }
    public int max() { return max; }
    @Override public List<Integer> getPossibleValues() { return values; }
}
