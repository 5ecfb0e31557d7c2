/* Stand-in for the host's CriterionProgress: a plain replacement written from the mod's callers. */
package net.minecraft.advancements;

public class CriterionProgress {
}
