/* Stand-in for the host (Minecraft): something that happens to a player and can complete criteria. */
package net.minecraft.advancements;

import java.util.function.Predicate;

public interface CriterionTrigger<C> {
    default Criterion<C> createCriterion(Predicate<C> test) { return new Criterion<>(this, test); }
}
