/*
 * Passes an InteractEntity quest event to CommonEvents.trigger at the start of the vanilla
 * player-interacted-with-entity advancement trigger, with the entity and a copy of the held stack.
 */
package dev.meltevel.corerpg.quests.mixin;

import dev.meltevel.corerpg.quests.server.CommonEvents;
import dev.meltevel.corerpg.quests.task.TriggerEvent;

import net.minecraft.advancements.triggers.PlayerInteractTrigger;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Fires {@link TriggerEvent.InteractEntity} when the vanilla
 * {@code player_interacted_with_entity} trigger fires.
 */
@Mixin(PlayerInteractTrigger.class)
public abstract class PlayerInteractTriggerMixin {

    @Inject(method = "trigger", at = @At("HEAD"))
    private void corerpg$onInteract(ServerPlayer player, ItemStack stack, Entity entity, CallbackInfo ci) {
        CommonEvents.trigger(player, new TriggerEvent.InteractEntity(entity, stack.copy()));
    }
}
