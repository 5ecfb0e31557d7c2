/* Stand-in for the host's Stats: a plain replacement written from the mod's callers. */
package net.minecraft.stats;

public class Stats {
}
