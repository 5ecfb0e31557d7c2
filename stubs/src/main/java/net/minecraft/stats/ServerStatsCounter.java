/* Stand-in for the host (Minecraft): a server player's statistics. */
package net.minecraft.stats;

import java.util.Map;
import java.util.TreeMap;

public class ServerStatsCounter extends StatsCounter {
    /** Stat name -> value, for saving or printing. */
    public Map<String, Integer> toMap() {
        Map<String, Integer> out = new TreeMap<>();
        stats.forEach((k, v) -> out.put(k.getName(), v));
        return out;
    }
}
