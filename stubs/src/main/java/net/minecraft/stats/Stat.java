/* Stand-in for the host (Minecraft): one statistic (a stat type and a value), e.g. minecraft.custom:minecraft.jump. */
package net.minecraft.stats;

public final class Stat<T> {
    private final StatType<T> type;
    private final T value;

    Stat(StatType<T> type, T value) {
        this.type = type;
        this.value = value;
    }

    public StatType<T> getType() { return type; }
    public T getValue() { return value; }
    public String getName() { return type.getName() + ":" + type.valueName(value).replace(':', '.'); }
    @Override public String toString() { return getName(); }
}
