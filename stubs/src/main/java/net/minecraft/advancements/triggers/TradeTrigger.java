/* Stand-in for the host (Minecraft): the villager_trade trigger. */
package net.minecraft.advancements.triggers;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.villager.AbstractVillager;
import net.minecraft.world.item.ItemStack;

public class TradeTrigger extends SimpleCriterionTrigger<TradeTrigger.Trade> {
    public record Trade(AbstractVillager villager, ItemStack result) {}

    /**
     * Criteria see raw values, not vanilla's villager/item predicates.
     */
    public void trigger(ServerPlayer player, AbstractVillager villager, ItemStack result) {
        fire(player, new Trade(villager, result));
    }
}
