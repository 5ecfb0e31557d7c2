/*
 * Shows a toast popup through the reward context when claimed, using this reward's display title
 * and icon and the formatted description text. Only the description is added as an extra prop.
 */
package dev.meltevel.corerpg.quests.reward.types;

import dev.meltevel.corerpg.quests.reward.Reward;
import dev.meltevel.corerpg.quests.reward.RewardContext;
import dev.meltevel.corerpg.quests.reward.RewardType;
import dev.meltevel.corerpg.quests.reward.RewardTypes;
import dev.meltevel.corerpg.quests.schema.Props;
import dev.meltevel.corerpg.quests.util.TextUtil;

/** Shows a toast popup with the reward's title, description and icon. */
public class ToastReward extends Reward {
    public String description = "";

    @Override public RewardType<?> type() { return RewardTypes.TOAST; }

    @Override protected void defineProps(Props p) {
        super.defineProps(p); p.category("reward");
        p.string("description", "", () -> description, v -> description = v);
    }

    @Override public void claim(RewardContext ctx) {
        // Uses displayTitle() and displayIcon() rather than the defaults directly; this class
        // overrides neither default, so the base class decides both.
        ctx.toast(displayTitle(), TextUtil.format(description), displayIcon());
    }
}
