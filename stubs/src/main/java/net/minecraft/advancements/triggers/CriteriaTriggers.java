/* Stand-in for the host's CriteriaTriggers: a plain replacement written from the mod's callers. */
package net.minecraft.advancements.triggers;

public class CriteriaTriggers {
}
