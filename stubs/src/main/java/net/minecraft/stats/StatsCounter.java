/* Stand-in for the host (Minecraft): per-player statistic values. */
package net.minecraft.stats;

import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;

import net.minecraft.world.entity.player.Player;

/**
 * Keeps one int per stat, zero when unset; increments stop at Integer.MAX_VALUE.
 */
public class StatsCounter {
    protected final Object2IntOpenHashMap<Stat<?>> stats = new Object2IntOpenHashMap<>();

    public int getValue(Stat<?> stat) { return stats.getInt(stat); }
    public void setValue(Player player, Stat<?> stat, int value) { stats.put(stat, value); }

    public void increment(Player player, Stat<?> stat, int amount) {
        setValue(player, stat, (int) Math.min((long) getValue(stat) + amount, Integer.MAX_VALUE));
    }
}
