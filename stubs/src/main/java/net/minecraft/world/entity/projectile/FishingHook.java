/* Stand-in for the host (Minecraft): the bobber of a fishing rod, written from the mod's callers. */
package net.minecraft.world.entity.projectile;

import java.util.List;

import net.minecraft.advancements.triggers.CriteriaTriggers;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class FishingHook extends Entity {
    @Nullable private Player owner;

    public FishingHook(EntityType<? extends FishingHook> type, Level level) { super(type, level); }

    public FishingHook(Player owner, Level level) {
        this(EntityType.FISHING_BOBBER, level);
        this.owner = owner;
        setPos(owner.getX(), owner.getEyePosition().y, owner.getZ());
    }

    /** Reels in a catch: the fishing_rod_hooked trigger fires, the owner gets the items, the hook goes away. */
    public int retrieve(ItemStack rod, List<ItemStack> caught) {
        if (owner instanceof ServerPlayer sp) {
            CriteriaTriggers.FISHING_ROD_HOOKED.trigger(sp, rod, this, caught);
            sp.awardStat(net.minecraft.stats.Stats.FISH_CAUGHT);
            for (ItemStack s : caught) if (!sp.getInventory().add(s.copy())) sp.drop(s.copy(), false, net.minecraft.util.Prediction.SERVER_ONLY);
        }
        discard();
        return caught.isEmpty() ? 0 : 1;
    }
}
