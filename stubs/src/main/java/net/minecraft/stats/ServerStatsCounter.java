/* Stand-in for the host (Minecraft): a server player's statistics. */
package net.minecraft.stats;

public class ServerStatsCounter extends StatsCounter {
}
