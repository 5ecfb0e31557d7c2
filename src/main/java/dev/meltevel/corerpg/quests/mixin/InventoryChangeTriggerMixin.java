/*
 * Runs at the start of the vanilla inventory-changed advancement trigger and queues an inventory
 * check for the player in the quest engine, which runs it on the next server tick.
 */
package dev.meltevel.corerpg.quests.mixin;

import dev.meltevel.corerpg.quests.server.ServerQuests;

import net.minecraft.advancements.triggers.InventoryChangeTrigger;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hooks the vanilla {@code inventory_changed} trigger and schedules a carried-item recheck for
 * the player.
 */
@Mixin(InventoryChangeTrigger.class)
public abstract class InventoryChangeTriggerMixin {

    @Inject(method = "trigger", at = @At("HEAD"))
    private void corerpg$onInventoryChanged(ServerPlayer player, Inventory inventory, ItemStack stack, CallbackInfo ci) {
        // Several slot changes in one tick collapse into one check in the engine's queue.
        ServerQuests sq = ServerQuests.getOrNull();
        if (sq != null) {
            sq.engine().scheduleInventoryCheck(player);
        }
    }
}
