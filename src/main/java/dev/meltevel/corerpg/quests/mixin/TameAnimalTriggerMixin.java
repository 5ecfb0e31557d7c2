/*
 * Passes a Tame quest event to CommonEvents.trigger at the start of the vanilla tame-animal
 * advancement trigger, with the tamed animal.
 */
package dev.meltevel.corerpg.quests.mixin;

import dev.meltevel.corerpg.quests.server.CommonEvents;
import dev.meltevel.corerpg.quests.task.TriggerEvent;

import net.minecraft.advancements.triggers.TameAnimalTrigger;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.animal.Animal;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Fires {@link TriggerEvent.Tame} when the vanilla {@code tame_animal} trigger fires. */
@Mixin(TameAnimalTrigger.class)
public abstract class TameAnimalTriggerMixin {

    @Inject(method = "trigger", at = @At("HEAD"))
    private void corerpg$onTame(ServerPlayer player, Animal animal, CallbackInfo ci) {
        CommonEvents.trigger(player, new TriggerEvent.Tame(animal));
    }
}
