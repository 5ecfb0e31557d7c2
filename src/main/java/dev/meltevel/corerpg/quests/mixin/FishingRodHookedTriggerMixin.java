/*
 * Runs at the start of the vanilla fishing-rod-hooked advancement trigger, copies each caught
 * stack and passes the copies to CommonEvents.trigger as a Fish event before vanilla checks its
 * criteria.
 */
package dev.meltevel.corerpg.quests.mixin;

import dev.meltevel.corerpg.quests.server.CommonEvents;
import dev.meltevel.corerpg.quests.task.TriggerEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.advancements.triggers.FishingRodHookedTrigger;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hooks the vanilla {@code fishing_rod_hooked} trigger and forwards copies of the caught items to
 * the quest system as a {@link TriggerEvent.Fish}.
 */
@Mixin(FishingRodHookedTrigger.class)
public abstract class FishingRodHookedTriggerMixin {

    @Inject(method = "trigger", at = @At("HEAD"))
    private void corerpg$onFish(ServerPlayer player, ItemStack rod, FishingHook hook, Collection<ItemStack> items, CallbackInfo ci) {
        // Copying each stack keeps the event's catch as it was at this moment, whatever later
        // happens to the stacks vanilla keeps using; the list is presized to the item count.
        List<ItemStack> copy = new ArrayList<>(items.size());
        items.forEach(s -> copy.add(s.copy()));
        CommonEvents.trigger(player, new TriggerEvent.Fish(copy));
    }
}
