/*
 * Counts right-click interactions with a block or an entity, adding one progress point per
 * qualifying event. The target setting picks the single trigger kind the task listens for.
 * onTrigger then applies the optional block or entity Ref and the held-item filter before adding
 * progress. The title and icon follow the same target setting.
 */
package dev.meltevel.corerpg.quests.task.types;

import dev.meltevel.corerpg.quests.book.Icon;
import dev.meltevel.corerpg.quests.schema.Props;
import dev.meltevel.corerpg.quests.schema.ResourceKind;
import dev.meltevel.corerpg.quests.task.ComponentMatch;
import dev.meltevel.corerpg.quests.task.ItemMatcher;
import dev.meltevel.corerpg.quests.task.Ref;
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

/** Right-click an entity or block, optionally with a specific held item. Counts interactions. */
public class InteractionTask extends CountTask {

    /**
     * Decides the subscribed trigger and which of block or entity names the title; the other Ref
     * stays stored but plays no part.
     */
    public ObservationTask.Target target = ObservationTask.Target.ENTITY;
    /**
     * Null accepts any block, because onTrigger skips the Ref check when it is null; the same
     * holds for entity.
     */
    public Ref block = null;
    public Ref entity = null;
    /** Empty = any held item (fist counts). */
    public String heldFilter = "";

    @Override public TaskType<?> type() { return TaskTypes.INTERACTION; }

    @Override protected void defineTaskProps(Props p) {
        p.enumValue("target", ObservationTask.Target.class, ObservationTask.Target.ENTITY, () -> target, v -> target = v);
        p.ref("block", ResourceKind.BLOCK, () -> block, v -> block = v);
        p.ref("entity", ResourceKind.ENTITY, () -> entity, v -> entity = v);
        p.filter("held_filter", () -> heldFilter, v -> heldFilter = v);
    }

    @Override public Set<TriggerKind> triggers() {
        // Only one kind is returned, so a BLOCK-target task gets only block interactions even
        // though onTrigger can handle both event types.
        return target == ObservationTask.Target.BLOCK ? EnumSet.of(TriggerKind.INTERACT_BLOCK)
                : EnumSet.of(TriggerKind.INTERACT_ENTITY);
    }

    @Override public void onTrigger(TaskContext ctx, TriggerEvent event) {
        switch (event) {
            case TriggerEvent.InteractBlock ib -> {
                // An early return leaves progress unchanged; passing the Ref check still requires
                // the held item to pass before one is added.
                if (block != null && !block.matches(ib.state())) return;
                if (held(ib.held())) ctx.addProgress(1);
            }
            case TriggerEvent.InteractEntity ie -> {
                if (entity != null && !entity.matches(ie.entity())) return;
                if (held(ie.held())) ctx.addProgress(1);
            }
            // Any other event type adds nothing.
            default -> {
            }
        }
    }

    private boolean held(ItemStack stack) {
        // A blank filter short-circuits, so an empty hand counts; otherwise the matcher gets an
        // empty template stack, the filter and IGNORE as the component mode.
        return heldFilter.isBlank() || ItemMatcher.matches(ItemStack.EMPTY, heldFilter, ComponentMatch.IGNORE, stack);
    }

    @Override protected Component defaultTitle() {
        // Shows "?" when the Ref for the chosen target is null, e.g. target BLOCK with block
        // unset.
        String what = target == ObservationTask.Target.BLOCK
                ? (block == null ? "?" : block.toString()) : (entity == null ? "?" : entity.toString());
        return Component.translatable("corerpg_quests.task.interaction.title", Component.literal(what));
    }

    @Override protected Icon defaultIcon() {
        return Icon.of(target == ObservationTask.Target.BLOCK ? Items.LEVER : Items.EMERALD);
    }
}
