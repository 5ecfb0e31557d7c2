/*
 * Passes an Enchant quest event to CommonEvents.trigger at the start of the vanilla enchanted-item
 * advancement trigger, with a copy of the enchanted stack and the levels spent.
 */
package dev.meltevel.corerpg.quests.mixin;

import dev.meltevel.corerpg.quests.server.CommonEvents;
import dev.meltevel.corerpg.quests.task.TriggerEvent;

import net.minecraft.advancements.triggers.EnchantedItemTrigger;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Fires {@link TriggerEvent.Enchant} when the vanilla {@code enchanted_item} trigger fires. */
@Mixin(EnchantedItemTrigger.class)
public abstract class EnchantedItemTriggerMixin {

    @Inject(method = "trigger", at = @At("HEAD"))
    private void corerpg$onEnchant(ServerPlayer player, ItemStack stack, int levels, CallbackInfo ci) {
        CommonEvents.trigger(player, new TriggerEvent.Enchant(stack.copy(), levels));
    }
}
