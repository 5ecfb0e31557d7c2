/* Stand-in for the host (Minecraft): the inventory_changed trigger, fired when a slot of a player's inventory changes. */
package net.minecraft.advancements.triggers;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public class InventoryChangeTrigger extends SimpleCriterionTrigger<InventoryChangeTrigger.Change> {
    public record Change(Inventory inventory, ItemStack stack) {}

    public void trigger(ServerPlayer player, Inventory inventory, ItemStack stack) {
        fire(player, new Change(inventory, stack));
    }
}
