/*
 * Passes a Consume quest event to CommonEvents.trigger at the start of the vanilla consume-item
 * advancement trigger, with a copy of the eaten or drunk stack.
 */
package dev.meltevel.corerpg.quests.mixin;

import dev.meltevel.corerpg.quests.server.CommonEvents;
import dev.meltevel.corerpg.quests.task.TriggerEvent;

import net.minecraft.advancements.triggers.ConsumeItemTrigger;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Fires {@link TriggerEvent.Consume} when the vanilla {@code consume_item} trigger fires. */
@Mixin(ConsumeItemTrigger.class)
public abstract class ConsumeItemTriggerMixin {

    @Inject(method = "trigger", at = @At("HEAD"))
    private void corerpg$onConsume(ServerPlayer player, ItemStack stack, CallbackInfo ci) {
        CommonEvents.trigger(player, new TriggerEvent.Consume(stack.copy()));
    }
}
