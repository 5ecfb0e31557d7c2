/*
 * Holds the item-matching settings shared by item tasks, and uses count as the progress goal.
 * Subclasses call test to decide whether a stack qualifies, and they override anyItemAllowed to
 * choose what an unconfigured task accepts. An unconfigured task has an empty item and a blank
 * filter. itemName and addTooltip change their text depending on whether a filter is set.
 */
package dev.meltevel.corerpg.quests.task.types;

import dev.meltevel.corerpg.quests.book.Icon;
import dev.meltevel.corerpg.quests.schema.Props;
import dev.meltevel.corerpg.quests.task.ComponentMatch;
import dev.meltevel.corerpg.quests.task.ItemMatcher;
import dev.meltevel.corerpg.quests.task.Task;
import dev.meltevel.corerpg.quests.util.TextUtil;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * Shared configuration for every Minecraft-item task: a target item, an optional custom matcher
 * {@code filter}, a component matching mode, and the amount to collect.
 */
public abstract class ItemCriteriaTask extends Task {

    /** An empty stack = "any item" (see {@link #anyItemAllowed}). */
    public ItemStack item = ItemStack.EMPTY;
    /**
     * A non-blank filter takes precedence over the item in itemName; test passes both to
     * ItemMatcher.
     */
    public String filter = "";
    public ComponentMatch matchComponents = ComponentMatch.FUZZY;
    public long count = 1;

    /** Whether an empty item with no filter matches any non-empty stack. */
    protected boolean anyItemAllowed() { return false; }

    @Override protected void defineProps(Props p) {
        super.defineProps(p);
        p.category("task");
        p.item("item", () -> item, v -> item = v);
        p.filter("filter", () -> filter, v -> filter = v);
        p.enumValue("match_components", ComponentMatch.class, ComponentMatch.FUZZY, () -> matchComponents, v -> matchComponents = v);
        // The lower bound of 1 keeps maxProgress above zero, so a task can't start out complete.
        p.longValue("count", 1, 1, Long.MAX_VALUE >> 1, () -> count, v -> count = v);
    }

    /** Does this stack match the task's item/filter criteria? Ignores {@link #count} and progress. */
    public boolean test(ItemStack stack) {
        // With nothing configured, the result depends only on anyItemAllowed: the base class
        // returns false and matches nothing, and a subclass returning true still rejects empty
        // stacks.
        if (item.isEmpty() && filter.isBlank()) {
            return anyItemAllowed() && !stack.isEmpty();
        }
        return ItemMatcher.matches(item, filter, matchComponents, stack);
    }

    @Override public long maxProgress() { return count; }

    @Override protected Icon defaultIcon() {
        // Without an item, the icon falls back to the parent's default.
        return item.isEmpty() ? super.defaultIcon() : Icon.of(item);
    }

    /** The item the requirement asks for: a filter reads as "anything matching", an empty stack as "anything". */
    protected Component itemName() {
        if (!filter.isBlank()) return Component.translatable("corerpg_quests.filter.matching");
        return item.isEmpty() ? Component.translatable("corerpg_quests.any_item") : item.getHoverName();
    }

    @Override public void addTooltip(List<Component> lines) {
        if (!filter.isBlank()) {
            // The filter text gets a "&7" prefix and goes through TextUtil.toSection before the
            // gray style is applied.
            lines.add(Component.literal(TextUtil.toSection("&7" + filter)).withStyle(ChatFormatting.GRAY));
        }
    }
}
