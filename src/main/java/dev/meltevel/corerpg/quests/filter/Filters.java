/*
 * Defines the building blocks of item filters: small records that each test an ItemStack and can
 * print themselves back as expression text. Leaf filters each check one property: item id, tag,
 * namespace, food, durability, stack size, name, component, enchantment, rarity or a registered
 * custom predicate. Any, All, OnlyOne and Not combine other filters, so a whole tree is evaluated
 * by calling test on its root. Composite toExpression methods recurse into their children, so
 * printing the root yields the full expression. No filter holds mutable state, and registry and
 * tag lookups happen on every test call.
 */
package dev.meltevel.corerpg.quests.filter;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;

public final class Filters {
    private Filters() {
    }

    /** Matches every non-empty stack. */
    public static final ItemFilter ALL = new Simple("always", stack -> !stack.isEmpty());

    /** Matches nothing. */
    public static final ItemFilter NONE = new Simple("never", stack -> false);

    /** Wraps a predicate under a fixed name, written as {@code name()}. */
    record Simple(String name, Predicate<ItemStack> predicate) implements ItemFilter {
        @Override
        public boolean test(ItemStack stack) {
            return predicate.test(stack);
        }

        @Override
        public String toExpression() {
            return name + "()";
        }
    }

    /** Matches stacks of a specific item id (e.g. {@code minecraft:diamond_sword}). */
    public record ItemIs(Identifier id) implements ItemFilter {
        @Override
        public boolean test(ItemStack stack) {
            // The empty check comes first, so an empty stack is rejected without consulting the
            // item registry.
            return !stack.isEmpty() && BuiltInRegistries.ITEM.getKey(stack.getItem()).equals(id);
        }

        @Override
        public String toExpression() {
            // Prints the bare id with no prefix, e.g. minecraft:diamond_sword; tags add # and
            // namespaces add @ so the three forms stay distinct.
            return id.toString();
        }
    }

    /** Matches stacks whose item is in a specific item tag. */
    public record TagIs(Identifier id) implements ItemFilter {
        @Override
        public boolean test(ItemStack stack) {
            // A TagKey is built from the stored id on each test, and the stack reports whether its
            // item is in that tag.
            return stack.is(TagKey.create(Registries.ITEM, id));
        }

        @Override
        public String toExpression() {
            return "#" + id;
        }
    }

    /** Matches every item added by a specific mod namespace. */
    public record ModIs(String mod) implements ItemFilter {
        @Override
        public boolean test(ItemStack stack) {
            // Compares only the namespace of the item's registry id, case-sensitively:
            // minecraft:stone gives minecraft, so @minecraft matches every item in that namespace.
            return !stack.isEmpty() && BuiltInRegistries.ITEM.getKey(stack.getItem()).getNamespace().equals(mod);
        }

        @Override
        public String toExpression() {
            return "@" + mod;
        }
    }

    /** Matches if any child matches. */
    public record Any(List<ItemFilter> children) implements ItemFilter {
        @Override
        public boolean test(ItemStack stack) {
            // Children are tried in list order and the loop stops at the first match; with an
            // empty list the result is false.
            for (ItemFilter child : children) {
                if (child.test(stack)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public String toExpression() {
            // Children print recursively and are joined with a comma and space, e.g.
            // any(#minecraft:logs, @minecraft).
            return "any(" + children.stream().map(ItemFilter::toExpression).collect(Collectors.joining(", ")) + ")";
        }
    }

    /** Matches only if every child matches. */
    public record All(List<ItemFilter> children) implements ItemFilter {
        @Override
        public boolean test(ItemStack stack) {
            // Stops at the first child that rejects; an empty list matches every stack, even an
            // empty one.
            for (ItemFilter child : children) {
                if (!child.test(stack)) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public String toExpression() {
            return "all(" + children.stream().map(ItemFilter::toExpression).collect(Collectors.joining(", ")) + ")";
        }
    }

    /** Matches if exactly one child matches. */
    public record OnlyOne(List<ItemFilter> children) implements ItemFilter {
        @Override
        public boolean test(ItemStack stack) {
            int matches = 0;
            for (ItemFilter child : children) {
                // Because of &&, the count only rises when the child matches, and a second match
                // returns false without testing the rest. Example: children answering [true, true,
                // x] return false at the second child, so x is never tested; [false, true, false]
                // ends with matches at 1.
                if (child.test(stack) && ++matches > 1) {
                    return false;
                }
            }
            // Zero matches, including an empty child list, yields false.
            return matches == 1;
        }

        @Override
        public String toExpression() {
            return "one(" + children.stream().map(ItemFilter::toExpression).collect(Collectors.joining(", ")) + ")";
        }
    }

    /** Matches non-empty stacks the inner filter rejects. */
    public record Not(ItemFilter child) implements ItemFilter {
        @Override
        public boolean test(ItemStack stack) {
            // An empty stack is rejected before the child is asked, so not(never()) still rejects
            // empty stacks, just as ALL does.
            return !stack.isEmpty() && !child.test(stack);
        }

        @Override
        public String toExpression() {
            return "not(" + child.toExpression() + ")";
        }
    }

    /** Matches stacks whose item is a block (block items). */
    public record IsBlock() implements ItemFilter {
        @Override
        public boolean test(ItemStack stack) {
            // Checks only the item's class; no empty-stack check is made here.
            return stack.getItem() instanceof BlockItem;
        }

        @Override
        public String toExpression() {
            return "block()";
        }
    }

    /**
     * Matches stacks that are edible. With no comparison, accepts any edible
     * item; otherwise also checks the nutrition value.
     */
    public record Food(Comparison nutrition) implements ItemFilter {
        @Override
        public boolean test(ItemStack stack) {
            FoodProperties food = stack.get(DataComponents.FOOD);
            // Edibility comes from the FOOD data component; items without it are rejected whatever
            // the comparison.
            if (food == null) {
                return false;
            }
            // A null comparison accepts any edible stack; otherwise the food's nutrition value is
            // handed to the comparison.
            return nutrition == null || nutrition.test(food.nutrition());
        }

        @Override
        public String toExpression() {
            // Relies on the comparison's string form to reproduce its text inside the parentheses.
            return nutrition == null ? "food()" : "food(" + nutrition + ")";
        }
    }

    /**
     * Matches damageable stacks whose remaining durability satisfies the
     * comparison. A percent comparison is checked against the remaining
     * durability as a percentage of the maximum.
     */
    public record Durability(Comparison remaining) implements ItemFilter {
        @Override
        public boolean test(ItemStack stack) {
            // Non-damageable stacks are rejected before any arithmetic, so max below always comes
            // from an item that reports a maximum damage.
            if (!stack.isDamageableItem()) {
                return false;
            }
            int max = stack.getMaxDamage();
            // Remaining durability is the maximum minus the damage taken, e.g. max 250 and damage
            // 50 give left 200.
            int left = max - stack.getDamageValue();
            // With percent the value is left * 100.0 / max, so the example gives 80.0. Without it
            // left is passed as is, widened to double because both branches of the conditional
            // share one type.
            return remaining.test(remaining.percent() ? (left * 100.0) / max : left);
        }

        @Override
        public String toExpression() {
            return "durability(" + remaining + ")";
        }
    }

    /**
     * Matches stacks whose count satisfies the comparison. With
     * {@code max} true the threshold is checked against the item's
     * maximum stack size instead of its actual size.
     */
    public record StackSize(Comparison count, boolean max) implements ItemFilter {
        @Override
        public boolean test(ItemStack stack) {
            // Example: a stack of 10 of an item whose maximum is 64 is compared as 10, or as 64
            // when max is set; empty stacks never match.
            return !stack.isEmpty() && count.test(max ? stack.getMaxStackSize() : stack.getCount());
        }

        @Override
        public String toExpression() {
            return (max ? "max_stack(" : "stack_size(") + count + ")";
        }
    }

    /**
     * Matches stacks whose display name contains the substring
     * (case-insensitive) or matches a case-insensitive regex (when {@code regex}).
     */
    public record Name(String text, boolean regex) implements ItemFilter {
        @Override
        public boolean test(ItemStack stack) {
            if (stack.isEmpty()) {
                return false;
            }
            // Uses the hover name's plain string, so a custom name on the stack is what gets
            // tested.
            String name = stack.getHoverName().getString();
            if (regex) {
                // The pattern is compiled on every call, and find() accepts a match anywhere in
                // the name, so a pattern must be anchored to require the whole name.
                return Pattern.compile(text, Pattern.CASE_INSENSITIVE)
                                .matcher(name)
                                .find();
            }
            // Both sides are lowercased with Locale.ROOT so the result does not depend on the
            // default locale; text DIAMOND matches Diamond Sword.
            return name.toLowerCase(Locale.ROOT)
                        .contains(text.toLowerCase(Locale.ROOT));
        }

        @Override
        public String toExpression() {
            // The text goes through FilterParser.quote rather than being printed raw.
            return (regex ? "name_regex(" : "name(") + FilterParser.quote(text) + ")";
        }
    }

    /** Matches stacks carrying a specific data component (e.g. {@code minecraft:enchantments}). */
    public record HasComponent(Identifier id) implements ItemFilter {
        @Override
        public boolean test(ItemStack stack) {
            // The component type is looked up by id on each test; an id with no registered type
            // gives null and the filter rejects.
            DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(id);
            return type != null && stack.has(type);
        }

        @Override
        public String toExpression() {
            return "component(" + id + ")";
        }
    }

    /**
     * Matches stacks carrying the given enchantment (null id = any
     * enchantment). An optional level comparison constrains the level.
     */
    public record Enchanted(Identifier enchantment, Comparison level) implements ItemFilter {
        @Override
        public boolean test(ItemStack stack) {
            // Checks applied enchantments first, then stored ones (the component enchanted books
            // use), so either source can satisfy the filter.
            return check(stack.get(DataComponents.ENCHANTMENTS)) || check(stack.get(DataComponents.STORED_ENCHANTMENTS));
        }

        private boolean check(ItemEnchantments enchantments) {
            // A missing or empty component never matches, even in the any-enchantment form.
            if (enchantments == null || enchantments.isEmpty()) {
                return false;
            }
            // With no enchantment id, any enchantment counts and the level comparison is ignored.
            if (enchantment == null) {
                return true;
            }
            for (Object2IntMap.Entry<Holder<Enchantment>> entry : enchantments.entrySet()) {
                Holder<Enchantment> holder = entry.getKey();
                // holder.is compares the holder's id with the stored one, and the level
                // comparison, if any, applies only to that entry. Example: a stack with Sharpness
                // III tested by an enchant filter for minecraft:sharpness hands 3 to the
                // comparison.
                if (holder.is(enchantment) && (level == null || level.test(entry.getIntValue()))) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public String toExpression() {
            // The any-enchantment form prints as enchanted() and drops any level comparison.
            if (enchantment == null) {
                return "enchanted()";
            }
            return "enchant(" + enchantment + (level == null ? "" : ", " + level) + ")";
        }
    }

    /** Matches non-empty stacks of a given rarity. */
    public record RarityIs(Rarity rarity) implements ItemFilter {
        @Override
        public boolean test(ItemStack stack) {
            return !stack.isEmpty() && stack.getRarity() == rarity;
        }

        @Override
        public String toExpression() {
            // Prints the rarity's serialized name rather than its enum constant name.
            return "rarity(" + rarity.getSerializedName() + ")";
        }
    }

    /** Matches stacks accepted by the custom predicate registered under a key. */
    public record Custom(String key) implements ItemFilter {
        @Override
        public boolean test(ItemStack stack) {
            // The predicate is looked up by key on every test, so a key with no registered
            // predicate makes the filter reject rather than fail.
            Predicate<ItemStack> pred = FilterTypes.customPredicate(key);
            return pred != null && pred.test(stack);
        }

        @Override
        public String toExpression() {
            return "custom(" + key + ")";
        }
    }

    /**
     * Returns the registered item only when the registry contains the id, and null otherwise,
     * instead of whatever getValue gives for an unknown id.
     */
    static Item itemOrNull(Identifier id) {
        return BuiltInRegistries.ITEM.containsKey(id) ? BuiltInRegistries.ITEM.getValue(id) : null;
    }
}
