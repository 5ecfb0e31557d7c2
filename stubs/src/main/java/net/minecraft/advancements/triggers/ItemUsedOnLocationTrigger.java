/* Stand-in for the host (Minecraft): the placed_block (and item_used_on_block) trigger. */
package net.minecraft.advancements.triggers;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public class ItemUsedOnLocationTrigger extends SimpleCriterionTrigger<ItemUsedOnLocationTrigger.Use> {
    public record Use(BlockPos pos, ItemStack stack) {}

    public void trigger(ServerPlayer player, BlockPos pos, ItemStack stack) {
        fire(player, new Use(pos, stack));
    }
}
