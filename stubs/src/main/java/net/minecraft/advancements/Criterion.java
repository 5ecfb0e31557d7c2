/* Stand-in for the host (Minecraft): one condition of an advancement: a trigger plus a test on what the trigger reports. */
package net.minecraft.advancements;

import java.util.function.Predicate;

public record Criterion<C>(CriterionTrigger<C> trigger, Predicate<C> test) {
}
