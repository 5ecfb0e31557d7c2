/* Stand-in for the host (Minecraft): a trigger that never fires (criteria granted only by command). */
package net.minecraft.advancements.triggers;

public class ImpossibleTrigger extends SimpleCriterionTrigger<Object> {
}
