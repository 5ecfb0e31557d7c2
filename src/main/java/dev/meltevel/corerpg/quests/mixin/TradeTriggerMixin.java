/*
 * Passes a Trade quest event to CommonEvents.trigger at the start of the vanilla trade advancement
 * trigger, with a copy of the traded result and the merchant itself.
 */
package dev.meltevel.corerpg.quests.mixin;

import dev.meltevel.corerpg.quests.server.CommonEvents;
import dev.meltevel.corerpg.quests.task.TriggerEvent;

import net.minecraft.advancements.triggers.TradeTrigger;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.villager.AbstractVillager;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Fires {@link TriggerEvent.Trade} when the vanilla trade trigger fires for a player. */
@Mixin(TradeTrigger.class)
public abstract class TradeTriggerMixin {

    @Inject(method = "trigger", at = @At("HEAD"))
    private void corerpg$onTrade(ServerPlayer player, AbstractVillager merchant, ItemStack result, CallbackInfo ci) {
        // Only the result stack is copied; the merchant is passed by reference.
        CommonEvents.trigger(player, new TriggerEvent.Trade(result.copy(), merchant));
    }
}
