/*
 * Counts block-break events that match the inherited block reference and, optionally, a tool
 * filter on the item used. Each matching break adds one to progress, so the task completes after
 * value breaks. The title and icon reuse BlockTask's helpers, with an iron pickaxe when no block
 * item exists.
 */
package dev.meltevel.corerpg.quests.task.types;

import dev.meltevel.corerpg.quests.book.Icon;
import dev.meltevel.corerpg.quests.schema.Props;
import dev.meltevel.corerpg.quests.task.ComponentMatch;
import dev.meltevel.corerpg.quests.task.ItemMatcher;
import dev.meltevel.corerpg.quests.task.TaskContext;
import dev.meltevel.corerpg.quests.task.TaskType;
import dev.meltevel.corerpg.quests.task.TaskTypes;
import dev.meltevel.corerpg.quests.task.TriggerEvent;
import dev.meltevel.corerpg.quests.task.TriggerKind;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class BreakBlockTask extends BlockTask {

    /**
     * Blank means any tool; otherwise it is a filter string passed to ItemMatcher along with the
     * breaking tool.
     */
    public String toolFilter = "";

    @Override
    public TaskType<?> type() {
        return TaskTypes.BREAK_BLOCK;
    }

    @Override
    protected void defineTaskProps(Props p) {
        super.defineTaskProps(p);
        p.filter("tool_filter", () -> toolFilter, v -> toolFilter = v);
    }

    @Override
    public Set<TriggerKind> triggers() {
        return EnumSet.of(TriggerKind.BLOCK_BREAK);
    }

    @Override
    public void onTrigger(TaskContext ctx, TriggerEvent event) {
        // Both conditions must hold: the broken state must match the block reference, and, when a
        // filter is set, the tool must pass ItemMatcher with ComponentMatch.IGNORE.
        if (event instanceof TriggerEvent.BlockBreak br
                && matches(br.state())
                && (toolFilter.isBlank()
                    || ItemMatcher.matches(ItemStack.EMPTY, toolFilter, ComponentMatch.IGNORE, br.tool()))) {
            ctx.addProgress(1);
        }
    }

    @Override
    protected Component defaultTitle() {
        // value is the required count, so a task needing 16 stone passes 16 and the block's name
        // to the translation.
        return Component.translatable("corerpg_quests.task.break_block.title", value, blockName());
    }

    @Override
    protected Icon defaultIcon() {
        return blockIcon(Icon.of(Items.IRON_PICKAXE));
    }
}
