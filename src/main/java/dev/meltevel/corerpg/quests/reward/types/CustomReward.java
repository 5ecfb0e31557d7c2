/*
 * Delegates the whole effect to outside listeners: claim fires the CUSTOM_REWARD event with the
 * player and this reward, and each listener reads the key to decide what to do. The reward itself
 * grants nothing. The title is the key, or "?" when the key is blank.
 */
package dev.meltevel.corerpg.quests.reward.types;

import dev.meltevel.corerpg.quests.api.CoreQuestsEvents;
import dev.meltevel.corerpg.quests.reward.Reward;
import dev.meltevel.corerpg.quests.reward.RewardContext;
import dev.meltevel.corerpg.quests.reward.RewardType;
import dev.meltevel.corerpg.quests.reward.RewardTypes;
import dev.meltevel.corerpg.quests.schema.Props;

import net.minecraft.network.chat.Component;

/**
 * Fires the {@link dev.meltevel.corerpg.quests.api.CoreQuestsEvents#CUSTOM_REWARD} event keyed by a
 * developer-defined string. Do whatever you like in your listener for the key.
 */
public class CustomReward extends Reward {
    /**
     * Read by event listeners; empty by default, and a blank key makes the title "?".
     */
    public String key = "";

    @Override public RewardType<?> type() { return RewardTypes.CUSTOM; }

    @Override protected void defineProps(Props p) {
        super.defineProps(p); p.category("reward");
        p.string("key", "", () -> key, v -> key = v);
    }

    @Override public void claim(RewardContext ctx) {
        CoreQuestsEvents.CUSTOM_REWARD.invoker().onCustomReward(ctx.player(), this);
    }

    @Override protected Component defaultTitle() { return Component.literal(key.isBlank() ? "?" : key); }
}
