/* Stand-in for the host (Minecraft): the consume_item trigger, fired when a player finishes eating or drinking. */
package net.minecraft.advancements.triggers;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public class ConsumeItemTrigger extends SimpleCriterionTrigger<ItemStack> {
    public void trigger(ServerPlayer player, ItemStack stack) {
        fire(player, stack);
    }
}
