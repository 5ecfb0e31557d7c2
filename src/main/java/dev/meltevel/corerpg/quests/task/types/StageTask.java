/*
 * Completes once the player holds a named game stage. A STAGE trigger simply reruns recheck, which
 * sets progress to 1 when ctx.stages() contains stage. That way the same check serves both live
 * stage changes and any external recheck.
 */
package dev.meltevel.corerpg.quests.task.types;

import dev.meltevel.corerpg.quests.book.Icon;
import dev.meltevel.corerpg.quests.schema.Props;
import dev.meltevel.corerpg.quests.task.Task;
import dev.meltevel.corerpg.quests.task.TaskContext;
import dev.meltevel.corerpg.quests.task.TaskType;
import dev.meltevel.corerpg.quests.task.TaskTypes;
import dev.meltevel.corerpg.quests.task.TriggerEvent;
import dev.meltevel.corerpg.quests.task.TriggerKind;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Items;

/** Reach a certain game stage. */
public class StageTask extends Task {
    public String stage = "";

    @Override public TaskType<?> type() { return TaskTypes.STAGE; }

    @Override
    protected void defineProps(Props p) {
        super.defineProps(p);
        p.category("task");
        p.string("stage", "", () -> stage, v -> stage = v);
    }

    @Override public Set<TriggerKind> triggers() { return EnumSet.of(TriggerKind.STAGE); }

    @Override
    public void onTrigger(TaskContext ctx, TriggerEvent event) {
        // The event's contents are ignored; the full stage set is checked again instead.
        recheck(ctx);
    }

    @Override
    public void recheck(TaskContext ctx) {
        // A blank stage never completes. Progress is never lowered, so losing the stage later does
        // not undo completion.
        if (!stage.isBlank() && ctx.stages().contains(stage)) ctx.setProgress(1);
    }

    @Override
    protected Component defaultTitle() { return Component.translatable("corerpg_quests.task.stage.title", stage); }

    @Override protected Icon defaultIcon() { return Icon.of(Items.NAME_TAG); }
}
