/*
 * Quest books survive death by being hidden from Inventory.dropAll. The HEAD injection takes them
 * out of the non-equipment slots and records where each came from. dropAll then drops everything
 * else, and the RETURN injection puts the same stack objects back into the same slots. The two
 * unique lists are per-inventory state shared only between this pair of injections.
 */
package dev.meltevel.corerpg.quests.mixin;

import dev.meltevel.corerpg.quests.registry.ModRegistry;
import dev.meltevel.corerpg.quests.server.ServerQuests;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Keeps quest books in the player's inventory when they die (when {@code keepBookOnDeath} is on). */
@Mixin(Inventory.class)
public abstract class InventoryMixin {

    /**
     * Parallel lists: entry i here is the slot index that the stack at entry i of the other list
     * was taken from.
     */
    @Unique private final List<Integer> corerpg$keptSlots = new ArrayList<>();
    @Unique private final List<ItemStack> corerpg$kept = new ArrayList<>();

    @Inject(method = "dropAll", at = @At("HEAD"))
    private void corerpg$keepBooks(CallbackInfo ci) {
        NonNullList<ItemStack> items = ((Inventory) (Object) this).getNonEquipmentItems();
        // Cleared before the config check, so when the feature is off the restore step finds
        // nothing to put back.
        corerpg$kept.clear();
        corerpg$keptSlots.clear();
        ServerQuests sq = ServerQuests.getOrNull();
        if (sq == null || !sq.book().keepBookOnDeath || ModRegistry.QUEST_BOOK == null) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            ItemStack stack = items.get(i);
            if (stack.is(ModRegistry.QUEST_BOOK.get())) {
                corerpg$keptSlots.add(i);
                corerpg$kept.add(stack);
                // Emptying the slot is what stops dropAll from dropping the book.
                items.set(i, ItemStack.EMPTY);
            }
        }
    }

    @Inject(method = "dropAll", at = @At("RETURN"))
    private void corerpg$restoreBooks(CallbackInfo ci) {
        NonNullList<ItemStack> items = ((Inventory) (Object) this).getNonEquipmentItems();
        for (int i = 0; i < corerpg$kept.size(); i++) {
            items.set(corerpg$keptSlots.get(i), corerpg$kept.get(i));
        }
        corerpg$kept.clear();
        corerpg$keptSlots.clear();
    }
}
