/*
 * Grants a server advancement to the claiming player, either one named criterion or every
 * criterion it still lacks. The advancement id and the criterion string are editable props bound
 * in defineProps. claim looks the id up in the server's loaded advancements and returns without
 * effect when it is not found. The title shows the raw id.
 */
package dev.meltevel.corerpg.quests.reward.types;

import dev.meltevel.corerpg.quests.reward.Reward;
import dev.meltevel.corerpg.quests.reward.RewardContext;
import dev.meltevel.corerpg.quests.reward.RewardType;
import dev.meltevel.corerpg.quests.reward.RewardTypes;
import dev.meltevel.corerpg.quests.schema.Props;
import dev.meltevel.corerpg.quests.schema.ResourceKind;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

/** Grants a vanilla advancement (or a single criterion of it). */
public class AdvancementReward extends Reward {
    /**
     * Resolved against the server's advancement list only at claim time; this value and the prop
     * default use the same id.
     */
    public Identifier advancement = Identifier.withDefaultNamespace("story/root");
    /**
     * A blank value, empty or whitespace only, means every remaining criterion is granted instead
     * of one.
     */
    public String criterion = "";

    @Override public RewardType<?> type() { return RewardTypes.ADVANCEMENT; }

    @Override protected void defineProps(Props p) {
        super.defineProps(p); p.category("reward");
        p.resource("advancement", ResourceKind.ADVANCEMENT, Identifier.withDefaultNamespace("story/root"),
            () -> advancement, v -> advancement = v);
        p.string("criterion", "", () -> criterion, v -> criterion = v);
    }

    @Override public void claim(RewardContext ctx) {
        ServerPlayer player = ctx.player();
        AdvancementHolder holder = player.level().getServer().getAdvancements().get(advancement);
        // An id with no loaded advancement grants nothing and raises no error.
        if (holder == null) return;
        if (!criterion.isBlank()) {
            player.getAdvancements().award(holder, criterion);
        } else {
            AdvancementProgress progress = player.getAdvancements().getOrStartProgress(holder);
            List<String> remaining = new ArrayList<>();
            // The remaining criteria are copied into a list first, so the loop below does not
            // iterate over the progress object that each award changes.
            progress.getRemainingCriteria().forEach(remaining::add);
            for (String crit : remaining) player.getAdvancements().award(holder, crit);
        }
    }

    @Override protected Component defaultTitle() { return Component.translatable("corerpg_quests.reward.advancement.title", Component.literal(advancement.toString())); }
}
