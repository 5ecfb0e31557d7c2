/*
 * Passes a Dimension quest event to CommonEvents.trigger at the start of the vanilla
 * changed-dimension advancement trigger, with the dimension the player arrived in.
 */
package dev.meltevel.corerpg.quests.mixin;

import dev.meltevel.corerpg.quests.server.CommonEvents;
import dev.meltevel.corerpg.quests.task.TriggerEvent;

import net.minecraft.advancements.triggers.ChangeDimensionTrigger;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Fires {@link TriggerEvent.Dimension} when the vanilla {@code changed_dimension} trigger fires. */
@Mixin(ChangeDimensionTrigger.class)
public abstract class ChangeDimensionTriggerMixin {

    @Inject(method = "trigger", at = @At("HEAD"))
    private void corerpg$onChangeDimension(ServerPlayer player, ResourceKey<Level> from, ResourceKey<Level> to, CallbackInfo ci) {
        // Only the destination is passed on.
        CommonEvents.trigger(player, new TriggerEvent.Dimension(to));
    }
}
