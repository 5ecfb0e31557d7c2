/*
 * Mirrors a vanilla custom statistic into progress. On each poll it resolves the configured id in
 * the custom-stat registry, reads the player's counter for it, and raises progress toward the
 * value inherited from CountTask. Progress only climbs and is capped at value, so the task
 * finishes once the stat reaches it.
 */
package dev.meltevel.corerpg.quests.task.types;

import dev.meltevel.corerpg.quests.book.Icon;
import dev.meltevel.corerpg.quests.schema.Props;
import dev.meltevel.corerpg.quests.schema.ResourceKind;
import dev.meltevel.corerpg.quests.task.TaskContext;
import dev.meltevel.corerpg.quests.task.TaskType;
import dev.meltevel.corerpg.quests.task.TaskTypes;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.stats.Stats;
import net.minecraft.world.item.Items;

/** Vanilla custom statistic reaching N. */
public class StatTask extends CountTask {
    public Identifier stat = Identifier.withDefaultNamespace("jump");

    @Override public TaskType<?> type() { return TaskTypes.STAT; }

    @Override
    protected void defineTaskProps(Props p) {
        p.resource("stat", ResourceKind.STAT, Identifier.withDefaultNamespace("jump"), () -> stat, v -> stat = v);
    }

    @Override public boolean polls() { return true; }

    @Override
    public void poll(TaskContext ctx) {
        // An id missing from the registry makes the poll do nothing instead of failing.
        if (!BuiltInRegistries.CUSTOM_STAT.containsKey(stat)) return;
        Identifier registered = BuiltInRegistries.CUSTOM_STAT.getValue(stat);
        long current = ctx.player().getStats().getValue(Stats.CUSTOM.get(registered));
        // Progress only rises and is capped at value; with value 100 and a stat of 250 it is set
        // to 100.
        if (current > ctx.progress()) ctx.setProgress(Math.min(current, value));
    }

    @Override
    protected Component defaultTitle() {
        // Builds the vanilla translation key by swapping the colon, so minecraft:jump becomes
        // stat.minecraft.jump.
        return Component.translatable("corerpg_quests.task.stat.title",
                Component.translatable("stat." + stat.toString().replace(':', '.')), value);
    }

    @Override protected Icon defaultIcon() { return Icon.of(Items.PAPER); }
}
