/*
 * Declares the filter contract: a stack predicate that can also be printed back as expression
 * text, so filters can be both evaluated and saved.
 */
package dev.meltevel.corerpg.quests.filter;

import java.util.function.Predicate;

import net.minecraft.world.item.ItemStack;

/**
 * A predicate over item stacks that can be written back out as a filter
 * expression ({@link #toExpression()}).
 */
public interface ItemFilter extends Predicate<ItemStack> {
    @Override
    boolean test(ItemStack stack);

    /** The expression for this filter, e.g. {@code #minecraft:logs}. */
    String toExpression();
}
