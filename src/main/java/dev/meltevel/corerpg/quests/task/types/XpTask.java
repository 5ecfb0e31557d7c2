/*
 * Asks for a number of experience levels, or total points when points is set. If consume is true,
 * the player pays through submit, which removes experience and adds what was taken to progress.
 * Partial payments are allowed. Otherwise the task polls and mirrors the player's current amount,
 * capped at value.
 */
package dev.meltevel.corerpg.quests.task.types;

import dev.meltevel.corerpg.quests.book.Icon;
import dev.meltevel.corerpg.quests.schema.Props;
import dev.meltevel.corerpg.quests.task.Task;
import dev.meltevel.corerpg.quests.task.TaskContext;
import dev.meltevel.corerpg.quests.task.TaskType;
import dev.meltevel.corerpg.quests.task.TaskTypes;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;

/** Reach or pay {@code value} levels or experience points. */
public class XpTask extends Task {
    public long value = 5;
    public boolean points = false;       // total experience instead of levels
    public boolean consume = true;       // take the xp, else merely count it

    @Override public TaskType<?> type() { return TaskTypes.XP; }

    @Override
    protected void defineProps(Props p) {
        super.defineProps(p);
        p.category("task");
        // The upper bound of Integer.MAX_VALUE keeps the int casts in submit within range.
        p.longValue("value", 5, 1, Integer.MAX_VALUE, () -> value, v -> value = v);
        p.bool("points", false, () -> points, v -> points = v);
        p.bool("consume", true, () -> consume, v -> consume = v);
    }

    @Override public long maxProgress() { return value; }

    @Override
    public boolean polls() { return !consume; }

    @Override
    public void poll(TaskContext ctx) {
        long have = points ? ctx.player().totalExperience : ctx.player().experienceLevel;
        // Progress only rises, so spending experience after it was counted does not lower it.
        if (have > ctx.progress()) ctx.setProgress(Math.min(have, value));
    }

    /**
     * Paying is only offered when consume is on.
     */
    @Override public boolean canSubmit() { return consume; }

    @Override
    public void submit(TaskContext ctx) {
        ServerPlayer player = ctx.player();
        // The amount still owed. With value 5 and progress 2, a player with 1 level pays 1 and
        // progress becomes 3.
        long needed = value - ctx.progress();
        if (needed <= 0) return;
        if (points) {
            // needed is at most value, and value is at most Integer.MAX_VALUE, so the cast cannot
            // overflow.
            int take = (int) Math.min(needed, player.totalExperience);
            // Passing a negative amount removes the points, and progress grows by the same amount.
            if (take > 0) { player.giveExperiencePoints(-take); ctx.addProgress(take); }
        } else {
            int take = (int) Math.min(needed, player.experienceLevel);
            // Same approach for levels: at most the levels the player has are removed, and each
            // one is added to progress.
            if (take > 0) { player.giveExperienceLevels(-take); ctx.addProgress(take); }
        }
    }

    @Override
    public Component submitLabel() { return Component.translatable("corerpg_quests.task.pay"); }

    @Override
    protected Component defaultTitle() {
        return Component.translatable(points ? "corerpg_quests.task.xp.points" : "corerpg_quests.task.xp.levels", value);
    }

    @Override protected Icon defaultIcon() { return Icon.of(Items.EXPERIENCE_BOTTLE); }
}
