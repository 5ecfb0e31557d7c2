/*
 * Passes an Advancement quest event to CommonEvents.trigger when PlayerAdvancements.award grants a
 * criterion, after the grant, so tasks reading the player's progress see it done.
 */
package dev.meltevel.corerpg.quests.mixin;

import dev.meltevel.corerpg.quests.server.CommonEvents;
import dev.meltevel.corerpg.quests.task.TriggerEvent;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Fires {@link TriggerEvent.Advancement} for each criterion awarded to a player. */
@Mixin(PlayerAdvancements.class)
public abstract class PlayerAdvancementsMixin {

    @Shadow private ServerPlayer player;

    @Inject(method = "award", at = @At("RETURN"))
    private void corerpg$onAward(AdvancementHolder holder, String criterion, CallbackInfoReturnable<Boolean> cir) {
        // A criterion that was unknown or already granted returns false and fires nothing.
        if (cir.getReturnValueZ()) {
            CommonEvents.trigger(this.player, new TriggerEvent.Advancement(holder.id(), criterion));
        }
    }
}
