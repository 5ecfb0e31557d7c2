/*
 * Reports player kills straight to the quest engine by intercepting KilledTrigger.trigger, and
 * does nothing when no ServerQuests instance is available.
 */
package dev.meltevel.corerpg.quests.mixin;

import dev.meltevel.corerpg.quests.server.ServerQuests;

import net.minecraft.advancements.triggers.CriteriaTriggers;
import net.minecraft.advancements.triggers.KilledTrigger;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hooks the vanilla {@code player_killed_entity} trigger and notifies the quest engine of the kill.
 */
@Mixin(KilledTrigger.class)
public abstract class KilledTriggerMixin {

    @Inject(method = "trigger", at = @At("HEAD"))
    private void corerpg$onKill(ServerPlayer player, Entity killed,
                                DamageSource source, CallbackInfo ci) {
        // Identity check against the registered player_killed_entity instance: only that instance
        // stands for the player killing something, so calls made on other instances of this class
        // are ignored.
        if ((Object) this != CriteriaTriggers.PLAYER_KILLED_ENTITY) {
            return; // other KilledTrigger instances share this method
        }
        ServerQuests sq = ServerQuests.getOrNull();
        if (sq != null) {
            sq.engine().onKill(player, killed);
        }
    }
}
