/*
 * Passes a Breed quest event to CommonEvents.trigger at the start of the vanilla bred-animals
 * advancement trigger, with the child and the first parent.
 */
package dev.meltevel.corerpg.quests.mixin;

import dev.meltevel.corerpg.quests.server.CommonEvents;
import dev.meltevel.corerpg.quests.task.TriggerEvent;

import net.minecraft.advancements.triggers.BredAnimalsTrigger;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.animal.Animal;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Fires {@link TriggerEvent.Breed} when the vanilla {@code bred_animals} trigger fires. */
@Mixin(BredAnimalsTrigger.class)
public abstract class BredAnimalsTriggerMixin {

    @Inject(method = "trigger", at = @At("HEAD"))
    private void corerpg$onBreed(ServerPlayer player, Animal parent, Animal partner, @Nullable AgeableMob child, CallbackInfo ci) {
        // The child can be missing; tasks test the parent.
        CommonEvents.trigger(player, new TriggerEvent.Breed(child, parent));
    }
}
