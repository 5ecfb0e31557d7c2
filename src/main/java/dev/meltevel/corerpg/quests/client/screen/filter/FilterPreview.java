/*
 * Builds the list of stacks an item filter matches for the authoring screen. update resets all
 * state, walks the viewer's inventory slots, then walks the cached registry defaults, counting
 * every match in total but adding at most LIMIT to shown. Inventory entries are single-count
 * copies placed ahead of the defaults, and fromInventory marks where they end, which is also how
 * far update looks when skipping a default the viewer already carries. A filter that throws counts
 * as no match. The default list is built once and shared by every instance.
 */
package dev.meltevel.corerpg.quests.client.screen.filter;

import dev.meltevel.corerpg.quests.filter.ItemFilter;
import dev.meltevel.corerpg.quests.task.types.ItemTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.jetbrains.annotations.Nullable;

/**
 * The item filter's live authoring preview, answering "what will this actually
 * match?".
 *
 * <p>The list leads with the player's own inventory, every matching stack they
 * are actually carrying, head first, so authoring reads as a mirror of what is
 * in their hands. Only what is left over is filled out from the full item
 * registry's defaults.</p>
 */
/* loaded on the client only */
@SuppressWarnings("PMD.AvoidFieldNameMatchingMethodName") // shown() is the natural accessor for the list below
public final class FilterPreview {

    /** The most tiles shown. */
    public static final int LIMIT = 200;

    /**
     * Every item's default stack, built once the first time a filter is previewed
     * and reused for the rest of the session.
     */
    private static List<ItemStack> defaults;

    /** The stacks that match, already capped at {@link #LIMIT}. */
    private final List<ItemStack> shown = new ArrayList<>();

    /** The true number of matching stacks, which may be more than {@link #shown}. */
    private int total;

    /**
     * How many of the leading stacks in {@link #shown} are the viewer's own
     * inventory (the real stack they are carrying, contents included) rather than an
     * empty registry default; the rest of the list is the defaults.
     */
    private int fromInventory;

    /** The stacks that match, already capped at {@link #LIMIT}. */
    public List<ItemStack> shown() {
        // Callers get a read-only view over the live list, so a later update changes what they
        // see.
        return Collections.unmodifiableList(shown);
    }

    /** The true number of matching stacks, which may be more than {@link #shown}. */
    public int total() {
        return total;
    }

    /**
     * How many of the leading stacks in {@link #shown} the viewer is actually
     * carrying, shown first.
     */
    public int fromInventory() {
        return fromInventory;
    }

    /**
     * Recompute the preview for {@code filter} and the viewer's {@code player}.
     * Inventory matches come first (the real stacks being carried), then any other
     * registry item that matches and the viewer is not carrying.
     */
    public void update(@Nullable final ItemFilter filter, @Nullable final Player player) {
        // All three fields are reset first, so a null filter leaves an empty preview with a total
        // of zero.
        shown.clear();
        total = 0;
        fromInventory = 0;
        if (filter == null) {
            return;
        }
        if (player != null) {
            // The viewer's own items first: real stacks, contents and all, so the list
            // is a mirror of what is in their hands.
            for (final ItemStack stack : ItemTask.allSlots(player.getInventory())) {
                // Duplicates are checked against everything added so far, so two slots holding the
                // same item with the same components count once, e.g. two stacks of plain dirt
                // give a total of 1.
                if (!stack.isEmpty() && test(filter, stack) && !containsSame(stack, shown.size())) {
                    total++;
                    if (shown.size() < LIMIT) {
                        // A count of 1 makes the tile show the item and its components without the
                        // carried amount, and the copy keeps later inventory changes out of the
                        // preview.
                        shown.add(stack.copyWithCount(1));
                        // This only grows when a stack is actually added, so it always equals the
                        // length of the inventory prefix of shown.
                        fromInventory++;
                    }
                }
            }
        }
        // Then the wider registry, for whatever the viewer is not carrying.
        for (final ItemStack stack : defaults()) {
            // A default is skipped only when a carried stack has the same item and the same
            // components, so a carried stack with extra components does not hide the plain
            // default.
            if (test(filter, stack) && !containsSame(stack, fromInventory)) {
                total++;
                if (shown.size() < LIMIT) {
                    // Defaults are added as-is, so shown holds the shared cached instances rather
                    // than copies.
                    shown.add(stack);
                }
            }
        }
    }

    /** Whether the first {@code limit} entries of {@link #shown} already carry {@code stack}. */
    private boolean containsSame(final ItemStack stack, final int limit) {
        // Math.min keeps the index inside the list when limit is larger than its size.
        for (int i = 0; i < Math.min(limit, shown.size()); i++) {
            // Item and components must both match; stack count plays no part.
            if (ItemStack.isSameItemSameComponents(shown.get(i), stack)) {
                return true;
            }
        }
        return false;
    }

    private static boolean test(final ItemFilter filter, final ItemStack stack) {
        try {
            return filter.test(stack);
        } catch (final RuntimeException e) { // a filter that throws counts as no match
            // Returning false here lets update keep walking the remaining stacks instead of
            // failing the whole preview.
            return false;
        }
    }

    /** Every registry item's default stack, built on first use and cached. */
    private static List<ItemStack> defaults() {
        // The cache is filled once, so items registered after the first preview never appear.
        if (defaults == null) {
            final List<ItemStack> list = new ArrayList<>();
            for (final Item item : BuiltInRegistries.ITEM) {
                // Air is excluded up front; the isEmpty check below catches any other item whose
                // default stack is empty.
                if (item == Items.AIR) {
                    continue;
                }
                try {
                    final ItemStack stack = item.getDefaultInstance();
                    if (!stack.isEmpty()) {
                        list.add(stack);
                    }
                } catch (final RuntimeException e) {
                    // An item whose default stack cannot be built is skipped.
                }
            }
            // The frozen copy becomes the shared cache, and registry iteration order sets the
            // order of the default tiles.
            defaults = List.copyOf(list);
        }
        return defaults;
    }
}
