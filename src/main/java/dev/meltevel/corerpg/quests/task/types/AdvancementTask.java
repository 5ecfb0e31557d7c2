/*
 * Completes a quest task once the player has finished a configured advancement, or only one named
 * criterion of it. Advancement trigger events are filtered by id and then lead to recheck, which
 * reads the player's live advancement progress instead of trusting the event. Triggers and recheck
 * therefore share one isDone test. Progress is binary: it is set to 1 when done and otherwise left
 * untouched.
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

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.advancements.CriterionProgress;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;

public class AdvancementTask extends Task {

    public Identifier advancement = Identifier.withDefaultNamespace("story/root");
    /**
     * A blank criterion means the whole advancement must be done; any other value names a single
     * criterion within it.
     */
    public String criterion = "";

    @Override
    public TaskType<?> type() {
        return TaskTypes.ADVANCEMENT;
    }

    @Override
    protected void defineProps(Props p) {
        super.defineProps(p);
        p.category("task");
        p.resource("advancement", ResourceKind.ADVANCEMENT,
                Identifier.withDefaultNamespace("story/root"), () -> advancement, v -> advancement = v);
        p.string("criterion", "", () -> criterion, v -> criterion = v);
    }

    @Override
    public Set<TriggerKind> triggers() {
        return EnumSet.of(TriggerKind.ADVANCEMENT);
    }

    @Override
    public void onTrigger(TaskContext ctx, TriggerEvent event) {
        // Only the configured advancement leads to a check, and completion is then read from the
        // player's progress in recheck.
        if (event instanceof TriggerEvent.Advancement a && a.id().equals(advancement)) {
            recheck(ctx);
        }
    }

    @Override
    public void recheck(TaskContext ctx) {
        if (isDone(ctx.player())) {
            ctx.setProgress(1);
        }
    }

    public boolean isDone(ServerPlayer player) {
        // An advancement id not loaded on the server yields null, and the task then never counts
        // as done.
        AdvancementHolder holder = player.level().getServer().getAdvancements().get(advancement);
        if (holder == null) return false;
        // getOrStartProgress returns the player's progress record for this advancement, creating
        // an empty one when none exists.
        AdvancementProgress progress = player.getAdvancements().getOrStartProgress(holder);
        if (criterion.isBlank()) return progress.isDone();
        CriterionProgress c = progress.getCriterion(criterion);
        // An unknown criterion name gives null, which counts as not done rather than failing.
        return c != null && c.isDone();
    }

    @Override
    protected Component defaultTitle() {
        return Component.translatable("corerpg_quests.task.advancement.title",
                Component.literal(advancement.toString()));
    }

    @Override
    protected Icon defaultIcon() {
        return Icon.of(Items.KNOWLEDGE_BOOK);
    }
}
