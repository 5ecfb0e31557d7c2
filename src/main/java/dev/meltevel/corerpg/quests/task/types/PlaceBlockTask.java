/*
 * Counts block placements. It listens only for BLOCK_PLACE triggers and adds one progress for each
 * placed state that passes the match inherited from BlockTask. The title uses the inherited value
 * and blockName, and the icon comes from the blockIcon helper with bricks as its argument.
 */
package dev.meltevel.corerpg.quests.task.types;

import dev.meltevel.corerpg.quests.book.Icon;
import dev.meltevel.corerpg.quests.task.TaskContext;
import dev.meltevel.corerpg.quests.task.TaskType;
import dev.meltevel.corerpg.quests.task.TaskTypes;
import dev.meltevel.corerpg.quests.task.TriggerEvent;
import dev.meltevel.corerpg.quests.task.TriggerKind;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Items;

/** Place N blocks matching the task's block. */
public class PlaceBlockTask extends BlockTask {
    @Override public TaskType<?> type() { return TaskTypes.PLACE_BLOCK; }
    @Override public Set<TriggerKind> triggers() { return EnumSet.of(TriggerKind.BLOCK_PLACE); }

    @Override
    public void onTrigger(TaskContext ctx, TriggerEvent event) {
        // Other event types and states that don't match are ignored, so each matching placement
        // adds exactly one.
        if (event instanceof TriggerEvent.BlockPlace p && matches(p.state())) ctx.addProgress(1);
    }

    @Override
    protected Component defaultTitle() { return Component.translatable("corerpg_quests.task.place_block.title", value, blockName()); }

    @Override protected Icon defaultIcon() { return blockIcon(Icon.of(Items.BRICKS)); }
}
