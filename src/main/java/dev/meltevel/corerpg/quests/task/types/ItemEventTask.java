/*
 * One class serves five one-shot item events; each static factory fixes the task type, the single
 * trigger kind and the fallback icon. onTrigger tests the event's stack against the inherited
 * criteria and then adds progress. A craft adds its amount, with a minimum of 1, and a catch adds
 * the counts of its matching fished stacks. Consume, trade and enchant events add one each.
 * anyItemAllowed returns true, so a task with no item and no filter accepts any non-empty stack.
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
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * An {@link ItemCriteriaTask} credited by a one-shot event: craft, consume, fish, trade, or enchant.
 */
public class ItemEventTask extends ItemCriteriaTask {

    private final TaskType<?> type;
    private final TriggerKind trigger;
    private final Item fallbackIcon;

    /** Enchant only: an enchant below this many levels doesn't count. */
    public int minLevels = 0;

    /**
     * Private, so instances come only from the factories and type, trigger and icon always match.
     */
    private ItemEventTask(TaskType<?> type, TriggerKind trigger, Item fallbackIcon) {
        this.type = type;
        this.trigger = trigger;
        this.fallbackIcon = fallbackIcon;
    }

    public static ItemEventTask craft() { return new ItemEventTask(TaskTypes.CRAFT, TriggerKind.CRAFT, Items.CRAFTING_TABLE); }
    public static ItemEventTask consume() { return new ItemEventTask(TaskTypes.CONSUME, TriggerKind.CONSUME, Items.APPLE); }
    public static ItemEventTask fish() { return new ItemEventTask(TaskTypes.FISH, TriggerKind.FISH, Items.FISHING_ROD); }
    public static ItemEventTask trade() { return new ItemEventTask(TaskTypes.TRADE, TriggerKind.TRADE, Items.EMERALD); }
    public static ItemEventTask enchant() { return new ItemEventTask(TaskTypes.ENCHANT, TriggerKind.ENCHANT, Items.ENCHANTING_TABLE); }

    @Override public TaskType<?> type() { return type; }

    /** No item → any item qualifies. */
    @Override protected boolean anyItemAllowed() { return true; }

    @Override protected void defineProps(Props p) {
        super.defineProps(p);
        // Only the enchant variant exposes min_levels; the others keep 0, and the field is read
        // only for Enchant events anyway.
        if (trigger == TriggerKind.ENCHANT) {
            p.integer("min_levels", 0, 0, 1000, () -> minLevels, v -> minLevels = v);
        }
    }

    @Override public Set<TriggerKind> triggers() { return EnumSet.of(trigger); }

    @Override public void onTrigger(TaskContext ctx, TriggerEvent event) {
        switch (event) {
            case TriggerEvent.Craft craft -> {
                // A craft amount of 0 or less still adds 1; an amount of 4 adds 4.
                if (test(craft.stack())) ctx.addProgress(Math.max(1, craft.amount()));
            }
            case TriggerEvent.Consume consume -> {
                if (test(consume.stack())) ctx.addProgress(1);
            }
            case TriggerEvent.Fish fish -> {
                // Each matching stack adds its own count and non-matching stacks are skipped, e.g.
                // matching stacks of 1 and 3 add 4.
                for (ItemStack stack : fish.items()) if (test(stack)) ctx.addProgress(stack.getCount());
            }
            case TriggerEvent.Trade tradeEvent -> {
                if (test(tradeEvent.result())) ctx.addProgress(1);
            }
            case TriggerEvent.Enchant enchantEvent -> {
                // The level check runs first; with minLevels 3, a 2-level enchant adds nothing
                // whatever the item.
                if (enchantEvent.levels() >= minLevels && test(enchantEvent.stack())) ctx.addProgress(1);
            }
            default -> {
            }
        }
    }

    @Override protected Component defaultTitle() {
        // The key is built from the type id path, so a path of craft gives
        // corerpg_quests.task.craft.title with count and itemName as arguments.
        return Component.translatable("corerpg_quests.task." + type.id().getPath() + ".title", count, itemName());
    }

    @Override protected Icon defaultIcon() {
        // The per-variant fallback icon is used when no item is set.
        return item.isEmpty() ? Icon.of(fallbackIcon) : Icon.of(item);
    }
}
