/*
 * Completes when the player is in a configured dimension. Dimension-change events set progress to
 * 1 when their destination matches, and recheck tests the player's current dimension, which covers
 * a player who is already there when no change event arrives. Both compare identifiers, so any
 * dimension id can be configured; only three vanilla ids get dedicated icons.
 */
package dev.meltevel.corerpg.quests.task.types;

import dev.meltevel.corerpg.quests.book.Icon;
import dev.meltevel.corerpg.quests.schema.Props;
import dev.meltevel.corerpg.quests.schema.ResourceKind;
import dev.meltevel.corerpg.quests.task.Task;
import dev.meltevel.corerpg.quests.task.TaskContext;
import dev.meltevel.corerpg.quests.task.TaskType;
import dev.meltevel.corerpg.quests.task.TaskTypes;
import dev.meltevel.corerpg.quests.task.TriggerEvent;
import dev.meltevel.corerpg.quests.task.TriggerKind;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Items;

public class DimensionTask extends Task {

    public Identifier dimension = Identifier.withDefaultNamespace("the_nether");

    @Override
    public TaskType<?> type() {
        return TaskTypes.DIMENSION;
    }

    @Override
    protected void defineProps(Props p) {
        super.defineProps(p);
        p.category("task");
        p.resource("dimension", ResourceKind.DIMENSION,
                Identifier.withDefaultNamespace("the_nether"), () -> dimension, v -> dimension = v);
    }

    @Override
    public Set<TriggerKind> triggers() {
        return EnumSet.of(TriggerKind.DIMENSION);
    }

    @Override
    public void onTrigger(TaskContext ctx, TriggerEvent event) {
        // Only the destination is compared; leaving the dimension triggers nothing and never
        // lowers progress.
        if (event instanceof TriggerEvent.Dimension d && d.to().identifier().equals(dimension)) {
            ctx.setProgress(1);
        }
    }

    @Override
    public void recheck(TaskContext ctx) {
        if (ctx.player().level().dimension().identifier().equals(dimension)) {
            ctx.setProgress(1);
        }
    }

    @Override
    protected Component defaultTitle() {
        return Component.translatable("corerpg_quests.task.dimension.title",
                Component.literal(dimension.toString()));
    }

    @Override
    protected Icon defaultIcon() {
        // Matches the full string form, so minecraft:the_nether gives netherrack; any other id
        // falls to obsidian.
        return switch (dimension.toString()) {
            case "minecraft:the_nether" -> Icon.of(Items.NETHERRACK);
            case "minecraft:the_end" -> Icon.of(Items.END_STONE);
            case "minecraft:overworld" -> Icon.of(Items.GRASS_BLOCK);
            default -> Icon.of(Items.OBSIDIAN);
        };
    }
}
