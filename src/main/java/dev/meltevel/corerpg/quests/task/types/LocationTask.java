/*
 * Completes when the player stands inside a configured box of blocks, which is checked by polling
 * rather than by triggers. poll sets progress to 1 whenever isInside holds. isInside checks the
 * player's block position against half-open ranges that start at x, y, z and span width, height
 * and depth blocks. The dimension must also match, unless ignoreDimension is set.
 */
package dev.meltevel.corerpg.quests.task.types;

import dev.meltevel.corerpg.quests.book.Icon;
import dev.meltevel.corerpg.quests.schema.Props;
import dev.meltevel.corerpg.quests.schema.ResourceKind;
import dev.meltevel.corerpg.quests.task.Task;
import dev.meltevel.corerpg.quests.task.TaskContext;
import dev.meltevel.corerpg.quests.task.TaskType;
import dev.meltevel.corerpg.quests.task.TaskTypes;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;

/** Reach a cuboid region (origin + size, inclusive min corner). */
public class LocationTask extends Task {

    public Identifier dimension = Identifier.withDefaultNamespace("overworld");
    public boolean ignoreDimension = false;
    /**
     * The minimum corner, which is included in the box.
     */
    public int x, y, z;
    /**
     * Each size is at least 1, so the box always covers at least one block.
     */
    public int width = 1, height = 1, depth = 1;

    @Override public TaskType<?> type() { return TaskTypes.LOCATION; }

    @Override protected void defineProps(Props p) {
        super.defineProps(p);
        p.category("task");
        p.resource("dimension", ResourceKind.DIMENSION, Identifier.withDefaultNamespace("overworld"),
                () -> dimension, v -> dimension = v);
        p.bool("ignore_dimension", false, () -> ignoreDimension, v -> ignoreDimension = v);
        p.integer("x", 0, -30_000_000, 30_000_000, () -> x, v -> x = v);
        p.integer("y", 0, -2048, 2048, () -> y, v -> y = v);
        p.integer("z", 0, -30_000_000, 30_000_000, () -> z, v -> z = v);
        p.integer("width", 1, 1, 100_000, () -> width, v -> width = v);
        p.integer("height", 1, 1, 4096, () -> height, v -> height = v);
        p.integer("depth", 1, 1, 100_000, () -> depth, v -> depth = v);
    }

    /**
     * Returning true is what makes poll run for this task.
     */
    @Override public boolean polls() { return true; }

    @Override public void poll(TaskContext ctx) {
        // Progress is only ever set, never cleared, so leaving the box afterwards changes nothing.
        if (isInside(ctx.player())) ctx.setProgress(1);
    }

    public boolean isInside(ServerPlayer player) {
        // The dimension is compared by identifier, so with ignoreDimension off the same
        // coordinates in another dimension fail.
        if (!ignoreDimension && !player.level().dimension().identifier().equals(dimension)) return false;
        BlockPos pos = player.blockPosition();
        // The upper bounds are exclusive: x 10 with width 3 accepts 10, 11 and 12 but not 13.
        return pos.getX() >= x && pos.getX() < x + width
                && pos.getY() >= y && pos.getY() < y + height
                && pos.getZ() >= z && pos.getZ() < z + depth;
    }

    @Override protected Component defaultTitle() {
        // The title shows only the corner, not the size or dimension.
        return Component.translatable("corerpg_quests.task.location.title", x, y, z);
    }

    @Override protected Icon defaultIcon() { return Icon.of(Items.COMPASS); }
}
