/*
 * Fires a Craft quest event whenever onCraftedBy runs on a stack for a server-side player; calls
 * for other players are ignored.
 */
package dev.meltevel.corerpg.quests.mixin;

import dev.meltevel.corerpg.quests.server.CommonEvents;
import dev.meltevel.corerpg.quests.task.TriggerEvent;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Captures crafting through {@link ItemStack#onCraftedBy}, called on the crafted result stack, and
 * fires a {@link TriggerEvent.Craft} for server players.
 */
@Mixin(ItemStack.class)
public abstract class ItemStackMixin {

    @Inject(method = "onCraftedBy", at = @At("HEAD"))
    private void corerpg$onCrafted(Player player, int amount, CallbackInfo ci) {
        if (player instanceof ServerPlayer serverPlayer) {
            ItemStack self = (ItemStack) (Object) this;
            // Copying the result keeps later changes to it out of the event, and the clamp counts
            // an amount of 0 as 1.
            CommonEvents.trigger(serverPlayer, new TriggerEvent.Craft(self.copy(), Math.max(amount, 1)));
        }
    }
}
