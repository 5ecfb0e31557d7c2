/* Stand-in for the host (Minecraft): a family of statistics keyed by some value (custom ids, blocks, items, entity types). */
package net.minecraft.stats;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.function.Function;

public class StatType<T> {
    private final String name;
    private final Function<T, String> valueName;
    private final Map<T, Stat<T>> stats = new IdentityHashMap<>();

    public StatType(String name, Function<T, String> valueName) {
        this.name = name;
        this.valueName = valueName;
    }

    /** The one stat of this type for a value. */
    public Stat<T> get(T value) { return stats.computeIfAbsent(value, v -> new Stat<>(this, v)); }
    public boolean contains(T value) { return stats.containsKey(value); }
    public String getName() { return name; }
    String valueName(T value) { return valueName.apply(value); }
}
