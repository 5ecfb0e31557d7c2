/*
 * Grants either experience points or whole levels, fixed by the factory used. The mode selects the
 * reward type, the prop key, the default amount and the title key. claim gives the amount to the
 * player and always announces the title through the reward context.
 */
package dev.meltevel.corerpg.quests.reward.types;

import dev.meltevel.corerpg.quests.reward.Reward;
import dev.meltevel.corerpg.quests.reward.RewardContext;
import dev.meltevel.corerpg.quests.reward.RewardType;
import dev.meltevel.corerpg.quests.reward.RewardTypes;
import dev.meltevel.corerpg.quests.schema.Props;

import net.minecraft.network.chat.Component;

/**
 * Grants experience points or experience levels.
 */
public class XpReward extends Reward {
    private final boolean levels;
    public int amount = 100;

    /**
     * The default amount follows the mode: 5 for levels, 100 for points, matching the prop
     * defaults.
     */
    private XpReward(boolean levels) { this.levels = levels; this.amount = levels ? 5 : 100; }

    public static XpReward points() { return new XpReward(false); }
    public static XpReward levels() { return new XpReward(true); }

    @Override public RewardType<?> type() { return levels ? RewardTypes.XP_LEVELS : RewardTypes.XP; }

    @Override protected void defineProps(Props p) {
        super.defineProps(p); p.category("reward");
        // The prop is named "levels" or "xp" by mode and limited to 1..1,000,000,000.
        String key = levels ? "levels" : "xp";
        p.integer(key, levels ? 5 : 100, 1, 1_000_000_000, () -> amount, v -> amount = v);
    }

    @Override public void claim(RewardContext ctx) {
        if (levels) ctx.player().giveExperienceLevels(amount);
        else ctx.player().giveExperiencePoints(amount);
        // The announcement runs on every claim; no silent flag or notify check is applied here.
        ctx.announce(defaultTitle());
    }

    @Override protected Component defaultTitle() {
        return Component.translatable(levels ? "corerpg_quests.reward.xp_levels.title" : "corerpg_quests.reward.xp.title", amount);
    }
}
