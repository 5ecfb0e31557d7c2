/*
 * Base class for one quest objective. Subclasses name their TaskType, which gives the JSON type
 * token, the default title key and the default icon. Progress is driven from outside: a task
 * declares the TriggerKinds it wants and receives them in onTrigger, asks to be polled, or accepts
 * a manual submit, and it writes progress through the TaskContext it is handed. Every hook
 * defaults to doing nothing, so a subclass overrides only the paths it uses.
 */
package dev.meltevel.corerpg.quests.task;

import com.google.gson.JsonObject;

import dev.meltevel.corerpg.quests.book.ObjectKind;
import dev.meltevel.corerpg.quests.book.Quest;
import dev.meltevel.corerpg.quests.book.QuestBook;
import dev.meltevel.corerpg.quests.book.QuestObject;
import dev.meltevel.corerpg.quests.schema.Props;
import dev.meltevel.corerpg.quests.util.TextUtil;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.network.chat.Component;

/** One objective of a quest. */
public abstract class Task extends QuestObject {
    /**
     * Owning quest; book() returns null until it is set.
     */
    public Quest quest;
    public boolean optionalTask = false;

    @Override
    public final ObjectKind kind() {
        return ObjectKind.TASK;
    }

    @Override
    public QuestBook book() {
        return quest == null ? null : quest.book();
    }

    public abstract TaskType<?> type();

    @Override
    protected void writeType(JsonObject json) {
        // The short id is written so that TaskTypes.byId can resolve the same token when the task
        // is read back.
        json.addProperty("type", type().shortId());
    }

    @Override
    protected void defineProps(Props p) {
        super.defineProps(p);
        // Registers optional_task as a boolean property with default false, bound to the field
        // through a getter and a setter.
        p.bool("optional_task", false, () -> optionalTask, v -> optionalTask = v);
    }

    @Override
    protected net.minecraft.network.chat.Component defaultTitle() {
        return net.minecraft.network.chat.Component.translatable(type().translationKey());
    }

    @Override
    protected dev.meltevel.corerpg.quests.book.Icon defaultIcon() {
        return type().icon();
    }

    /** Progress needed to complete the task; 1 for one-shot tasks. */
    public long maxProgress() {
        return 1;
    }

    public Set<TriggerKind> triggers() {
        // An empty set by default, so a task that does not override this receives no trigger
        // events.
        return EnumSet.noneOf(TriggerKind.class);
    }

    public boolean polls() {
        return false;
    }

    public void onTrigger(TaskContext ctx, TriggerEvent event) {
    }

    public void poll(TaskContext ctx) {
    }

    /** Re-evaluates the task; polling tasks poll again. */
    public void recheck(TaskContext ctx) {
        // A non-polling task does nothing here, because trigger-driven progress cannot be
        // re-derived from the context.
        if (polls()) {
            poll(ctx);
        }
    }

    /** Whether a manual {@link #submit(TaskContext)} can ever complete this. */
    public boolean canSubmit() {
        return false;
    }

    public void submit(TaskContext ctx) {
    }

    /** Progress line such as "12 / 64"; empty for one-shot tasks. */
    public Component progressText(long progress) {
        // Progress above the maximum is clamped for display: with maxProgress 64 and progress 80,
        // both sides are formatted from 64.
        if (maxProgress() <= 1) {
            return Component.empty();
        }
        return Component.literal(TextUtil.compact(Math.min(progress, maxProgress())) + " / "
                + TextUtil.compact(maxProgress()));
    }

    public void addTooltip(java.util.List<Component> lines) {
    }

    public Component submitLabel() {
        return Component.translatable("corerpg_quests.task.submit");
    }
}
