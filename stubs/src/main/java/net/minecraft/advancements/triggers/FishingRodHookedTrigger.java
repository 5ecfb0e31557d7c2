/* Stand-in for the host (Minecraft): the fishing_rod_hooked trigger. */
package net.minecraft.advancements.triggers;

import java.util.Collection;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.ItemStack;

public class FishingRodHookedTrigger extends SimpleCriterionTrigger<FishingRodHookedTrigger.Catch> {
    public record Catch(ItemStack rod, FishingHook hook, Collection<ItemStack> items) {}

    /**
     * Criteria test raw values, unlike vanilla's rod/entity/item predicates.
     */
    public void trigger(ServerPlayer player, ItemStack rod, FishingHook hook, Collection<ItemStack> items) {
        fire(player, new Catch(rod, hook, items));
    }
}
