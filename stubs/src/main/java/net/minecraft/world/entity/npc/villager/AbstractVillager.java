/* Stand-in for the host (Minecraft): a trading creature (villager, wandering trader), written from the mod's callers. */
package net.minecraft.world.entity.npc.villager;

import net.minecraft.advancements.triggers.CriteriaTriggers;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class AbstractVillager extends Mob {
    public AbstractVillager(EntityType<? extends AbstractVillager> type, Level level) { super(type, level); }

    /** Completes a trade: the player gets the result and the trade trigger fires. */
    public void notifyTrade(ServerPlayer player, ItemStack result) {
        CriteriaTriggers.TRADE.trigger(player, this, result);
        player.awardStat(net.minecraft.stats.Stats.TRADED_WITH_VILLAGER);
        if (!player.getInventory().add(result.copy())) player.drop(result.copy(), false, net.minecraft.util.Prediction.SERVER_ONLY);
    }
}
