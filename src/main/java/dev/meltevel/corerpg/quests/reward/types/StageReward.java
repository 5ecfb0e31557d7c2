/*
 * Adds or removes a named stage on the player through the reward context, then announces the
 * change unless silent. A blank stage name makes claim do nothing. The title states the stage name
 * and whether it was added or removed.
 */
package dev.meltevel.corerpg.quests.reward.types;

import dev.meltevel.corerpg.quests.reward.Reward;
import dev.meltevel.corerpg.quests.reward.RewardContext;
import dev.meltevel.corerpg.quests.reward.RewardType;
import dev.meltevel.corerpg.quests.reward.RewardTypes;
import dev.meltevel.corerpg.quests.schema.Props;

import net.minecraft.network.chat.Component;

/** Adds (or removes) a stage on the player, announcing it unless silent. */
public class StageReward extends Reward {
    public String stage = "";
    /**
     * When true, claim removes the stage and the title switches to the "removed" key.
     */
    public boolean remove = false;
    public boolean silent = false;

    @Override public RewardType<?> type() { return RewardTypes.STAGE; }

    @Override protected void defineProps(Props p) {
        super.defineProps(p); p.category("reward");
        p.string("stage", "", () -> stage, v -> stage = v);
        p.bool("remove", false, () -> remove, v -> remove = v);
        p.bool("silent", false, () -> silent, v -> silent = v);
    }

    @Override public void claim(RewardContext ctx) {
        if (stage.isBlank()) return;
        if (remove) ctx.removeStage(stage); else ctx.addStage(stage);
        // The announcement is always defaultTitle(), not any other title set on the reward. Only
        // the silent flag is checked; ctx.shouldNotify() is not consulted.
        if (!silent) ctx.announce(defaultTitle());
    }

    @Override protected Component defaultTitle() {
        return Component.translatable(remove ? "corerpg_quests.reward.stage.removed" : "corerpg_quests.reward.stage.added", stage);
    }
}
