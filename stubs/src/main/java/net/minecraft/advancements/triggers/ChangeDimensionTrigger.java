/* Stand-in for the host (Minecraft): the changed_dimension trigger. */
package net.minecraft.advancements.triggers;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

public class ChangeDimensionTrigger extends SimpleCriterionTrigger<ChangeDimensionTrigger.Change> {
    public record Change(ResourceKey<Level> from, ResourceKey<Level> to) {}

    /**
     * Criteria test the raw pair, unlike vanilla's optional key checks.
     */
    public void trigger(ServerPlayer player, ResourceKey<Level> from, ResourceKey<Level> to) {
        fire(player, new Change(from, to));
    }
}
