/*
 * After vanilla restoreFrom runs, copies every quest book still in the old player's non-equipment
 * slots into the new player's inventory.
 */
package dev.meltevel.corerpg.quests.mixin;

import dev.meltevel.corerpg.quests.registry.ModRegistry;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.gamerules.GameRules;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Copies quest books left in the old player's inventory to the new player on respawn. */
@Mixin(ServerPlayer.class)
public abstract class ServerPlayerMixin {

    @Inject(method = "restoreFrom", at = @At("TAIL"))
    private void corerpg$restoreBooks(ServerPlayer old, boolean keepEverything, CallbackInfo ci) {
        // With keepEverything, the keep_inventory rule or a spectator the whole inventory carries
        // over, so copying books as well would duplicate them.
        if (keepEverything || old.level().getGameRules().get(GameRules.KEEP_INVENTORY) || old.isSpectator()
                || ModRegistry.QUEST_BOOK == null) {
            return;
        }
        ServerPlayer self = (ServerPlayer) (Object) this;
        for (ItemStack stack : old.getInventory().getNonEquipmentItems()) {
            if (stack.is(ModRegistry.QUEST_BOOK.get())) {
                self.getInventory().add(stack.copy());
            }
        }
    }
}
