/* Stand-in for the host (Minecraft): the player_interacted_with_entity trigger (the held stack and the entity). */
package net.minecraft.advancements.triggers;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

public class PlayerInteractTrigger extends SimpleCriterionTrigger<PlayerInteractTrigger.Interact> {
    public record Interact(ItemStack stack, Entity entity) {}

    public void trigger(ServerPlayer player, ItemStack stack, Entity entity) {
        fire(player, new Interact(stack, entity));
    }
}
