/*
 * Decides whether a candidate item stack satisfies an item requirement. The order of checks is
 * fixed: an empty candidate always fails, then an explicit filter string, then an empty required
 * stack acting as a wildcard, then a Smart Filter item's stored expression, and only then an item
 * type check followed by the ComponentMatch mode. The class holds no state; every check works on
 * the arguments alone, and compiled filters come from FilterCache.
 */
package dev.meltevel.corerpg.quests.task;

import dev.meltevel.corerpg.quests.filter.FilterCache;
import dev.meltevel.corerpg.quests.filter.ItemFilter;
import dev.meltevel.corerpg.quests.registry.ModRegistry;

import java.util.Objects;

import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.TypedDataComponent;
import net.minecraft.world.item.ItemStack;

/**
 * Item stack matching for item based tasks.
 *
 * <p>Non-blank filter strings take precedence, then Smart Filter items. When neither applies,
 * matching follows the required stack: empty required matches anything non-empty, otherwise the
 * candidate must be the same item and satisfy the configured {@link ComponentMatch mode}.
 */
public final class ItemMatcher {
    private ItemMatcher() {}

    /** Whether {@code candidate} satisfies the required item, honoring ignore/filter/component-match rules. */
    public static boolean matches(ItemStack required, String filter, ComponentMatch mode, ItemStack candidate) {
        // This check runs before the filter and wildcard checks, so an empty candidate fails even
        // when the filter would accept anything or the required stack is empty.
        if (candidate.isEmpty()) {
            return false;
        }
        // an explicit non-blank filter wins over required-stack semantics
        if (filter != null && !filter.isBlank()) {
            return FilterCache.get(filter).test(candidate);
        }
        // An empty required stack accepts any non-empty candidate, whatever the mode.
        if (required.isEmpty()) {
            return true;
        }
        // smart filter item treated as if its filter was given explicitly
        ItemFilter smart = smartFilter(required);
        // A Smart Filter required stack never falls through to the item-type or mode checks; its
        // filter alone decides the result.
        if (smart != null) {
            return smart.test(candidate);
        }
        // Every mode requires the same item, so IGNORE still rejects a different item that carries
        // identical components.
        if (!candidate.is(required.getItem())) {
            return false;
        }
        // A switch expression over the enum with no default must cover every constant, so adding a
        // ComponentMatch constant will not compile until it gets a case here.
        return switch (mode) {
            case IGNORE -> true;
            case STRICT -> ItemStack.isSameItemSameComponents(required, candidate);
            case FUZZY -> fuzzy(required, candidate);
        };
    }

    /** Compiled filter if {@code stack} is a Smart Filter item, else {@code null}. */
    public static ItemFilter smartFilter(ItemStack stack) {
        // The null check lets matching work when SMART_FILTER has not been set; the result is then
        // null and plain item matching applies.
        if (ModRegistry.SMART_FILTER == null || !stack.is(ModRegistry.SMART_FILTER.get())) {
            return null;
        }
        String expression = stack.get(ModRegistry.FILTER_COMPONENT.get());
        // A Smart Filter item with no expression, or a blank one, returns null, and the caller
        // falls back to item and component matching on it.
        return expression == null || expression.isBlank() ? null : FilterCache.get(expression);
    }

    /** Components that differ from the item's defaults must match the candidate. */
    private static boolean fuzzy(ItemStack required, ItemStack candidate) {
        // The item's default components are the baseline for deciding which components of the
        // required stack were set on purpose.
        DataComponentMap defaults = required.getItem().components();
        for (TypedDataComponent<?> component : required.getComponents()) {
            Object requiredValue = defaults.get(component.type());
            // A component whose value equals the item default is skipped. One that differs must
            // equal the candidate's value: if the default for a type is A and required holds A,
            // the candidate may hold anything, but if required holds B, the candidate needs B.
            if (!Objects.equals(requiredValue, component.value())
                    && !Objects.equals(component.value(), candidate.get(component.type()))) {
                return false;
            }
        }
        // a default component removed from the required stack must be absent on the candidate too
        for (TypedDataComponent<?> component : defaults) {
            // The candidate fails if it carries the component at all, with any value.
            if (!required.has(component.type()) && candidate.has(component.type())) {
                return false;
            }
        }
        return true;
    }
}
