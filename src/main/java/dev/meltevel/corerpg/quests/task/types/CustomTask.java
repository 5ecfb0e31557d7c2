/*
 * Counts custom trigger events that carry a matching key, so other code can drive progress by key
 * with signed amounts. Positive amounts add to progress, negative ones subtract but never below
 * zero, and the goal comes from the inherited value.
 */
package dev.meltevel.corerpg.quests.task.types;

import dev.meltevel.corerpg.quests.book.Icon;
import dev.meltevel.corerpg.quests.schema.Props;
import dev.meltevel.corerpg.quests.task.TaskContext;
import dev.meltevel.corerpg.quests.task.TaskType;
import dev.meltevel.corerpg.quests.task.TaskTypes;
import dev.meltevel.corerpg.quests.task.TriggerEvent;
import dev.meltevel.corerpg.quests.task.TriggerKind;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Items;

public class CustomTask extends CountTask {

    /**
     * Must equal the event's key exactly, case included; an empty key matches only events whose
     * key is also empty.
     */
    public String key = "";

    @Override
    public TaskType<?> type() {
        return TaskTypes.CUSTOM;
    }

    @Override
    protected void defineTaskProps(Props p) {
        p.string("key", "", () -> key, v -> key = v);
    }

    @Override
    public Set<TriggerKind> triggers() {
        return EnumSet.of(TriggerKind.CUSTOM);
    }

    @Override
    public void onTrigger(TaskContext ctx, TriggerEvent event) {
        if (event instanceof TriggerEvent.Custom c && c.key().equals(key)) {
            if (c.amount() < 0) {
                // Negative amounts set a clamped total: progress 3 with amount -5 gives max(0, -2)
                // = 0.
                ctx.setProgress(Math.max(0, ctx.progress() + c.amount()));
            } else {
                // Zero or positive amounts go through addProgress.
                ctx.addProgress(c.amount());
            }
        }
    }

    @Override
    protected Component defaultTitle() {
        return Component.literal(key.isBlank() ? "?" : key);
    }

    @Override
    protected Icon defaultIcon() {
        return Icon.of(Items.COMMAND_BLOCK);
    }
}
