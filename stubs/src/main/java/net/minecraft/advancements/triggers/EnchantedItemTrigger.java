/* Stand-in for the host (Minecraft): the enchanted_item trigger (the stack and the levels the enchantment asked for). */
package net.minecraft.advancements.triggers;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public class EnchantedItemTrigger extends SimpleCriterionTrigger<EnchantedItemTrigger.Enchant> {
    public record Enchant(ItemStack stack, int levels) {}

    public void trigger(ServerPlayer player, ItemStack stack, int levels) {
        fire(player, new Enchant(stack, levels));
    }
}
