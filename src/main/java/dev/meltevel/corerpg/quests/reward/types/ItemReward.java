/*
 * Gives a configured item: a fixed count plus an optional random bonus. The total is split into
 * stacks no larger than the item's max stack size, and each stack goes through the reward context.
 * The title shows the amount or range followed by the item name, and the icon is the item itself.
 */
package dev.meltevel.corerpg.quests.reward.types;

import dev.meltevel.corerpg.quests.book.Icon;
import dev.meltevel.corerpg.quests.reward.Reward;
import dev.meltevel.corerpg.quests.reward.RewardContext;
import dev.meltevel.corerpg.quests.reward.RewardType;
import dev.meltevel.corerpg.quests.reward.RewardTypes;
import dev.meltevel.corerpg.quests.schema.Props;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** Gives a single item (a stack) to the player. Stacks larger than the max stack size are split. */
public class ItemReward extends Reward {
    public ItemStack item = new ItemStack(Items.APPLE);
    public int count = 1;
    /**
     * When positive, the bonus is drawn uniformly from 0 to randomBonus inclusive.
     */
    public int randomBonus = 0;  // extra random amount, 0 = none

    @Override public RewardType<?> type() { return RewardTypes.ITEM; }

    @Override protected void defineProps(Props p) {
        super.defineProps(p); p.category("reward");
        p.item("item", () -> item, v -> item = v);
        p.integer("count", 1, 1, 1_000_000, () -> count, v -> count = v);
        p.integer("random_bonus", 0, 0, 1_000_000, () -> randomBonus, v -> randomBonus = v);
    }

    @Override public void claim(RewardContext ctx) {
        // An empty template item grants nothing.
        if (item.isEmpty()) return;
        // nextInt(randomBonus + 1) yields 0..randomBonus, so a count of 3 with a bonus of 2 gives
        // 3, 4 or 5 in total.
        int total = count + (randomBonus > 0 ? ctx.player().getRandom().nextInt(randomBonus + 1) : 0);
        // Clamped to at least 1 so every pass of the loop lowers the total.
        int max = Math.max(1, item.getMaxStackSize());
        while (total > 0) {
            // With a total of 150 and a max of 64, stacks of 64, 64 and 22 are given. Each is a
            // fresh copy, so the template item is never handed out.
            int n = Math.min(total, max);
            ctx.giveItem(item.copyWithCount(n));
            total -= n;
        }
    }

    @Override protected Component defaultTitle() {
        Component name = item.getHoverName();
        if (count <= 1 && randomBonus <= 0) return name;
        // A count of 3 with a bonus of 2 gives the title "3-5x " followed by the item name.
        String amount = randomBonus > 0 ? count + "-" + (count + randomBonus) : String.valueOf(count);
        return Component.literal(amount + "x ").append(name);
    }

    @Override protected Icon defaultIcon() { return Icon.of(item); }

    @Override public void addTooltip(List<Component> lines) {
        if (randomBonus > 0) lines.add(Component.translatable("corerpg_quests.reward.item.bonus", randomBonus));
    }
}
