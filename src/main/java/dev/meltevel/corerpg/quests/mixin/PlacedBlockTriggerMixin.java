/*
 * Passes a BlockPlace quest event to CommonEvents.trigger at the start of the vanilla placed-block
 * advancement trigger, with the state now at the placed position.
 */
package dev.meltevel.corerpg.quests.mixin;

import dev.meltevel.corerpg.quests.server.CommonEvents;
import dev.meltevel.corerpg.quests.task.TriggerEvent;

import net.minecraft.advancements.triggers.CriteriaTriggers;
import net.minecraft.advancements.triggers.ItemUsedOnLocationTrigger;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Fires {@link TriggerEvent.BlockPlace} when the vanilla {@code placed_block} trigger fires. */
@Mixin(ItemUsedOnLocationTrigger.class)
public abstract class PlacedBlockTriggerMixin {

    @Inject(method = "trigger", at = @At("HEAD"))
    private void corerpg$onPlaced(ServerPlayer player, BlockPos pos, ItemStack stack, CallbackInfo ci) {
        // Other instances of this class (an item used on a block) share this method.
        if ((Object) this != CriteriaTriggers.PLACED_BLOCK) {
            return;
        }
        // The block is already in the world when the trigger fires, so the state is read there.
        CommonEvents.trigger(player, new TriggerEvent.BlockPlace(player.level().getBlockState(pos), pos.immutable()));
    }
}
