/* Stand-in for the host (Minecraft): a creative inventory tab whose contents are built by a callback, written from the mod's callers. */
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.HolderLookup;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;

import org.jetbrains.annotations.Nullable;

public class CreativeModeTab {
    public enum TabVisibility { PARENT_AND_SEARCH_TABS, PARENT_TAB_ONLY, SEARCH_TAB_ONLY }

    /** What the contents callback may read. */
    public record ItemDisplayParameters(boolean hasPermissions, @Nullable HolderLookup.Provider holders) {}

    /** Receives the tab's stacks. */
    public interface Output {
        void accept(ItemStack stack, TabVisibility visibility);

        default void accept(ItemStack stack) { accept(stack, TabVisibility.PARENT_AND_SEARCH_TABS); }
        default void accept(ItemLike item) { accept(new ItemStack(item)); }
        default void acceptAll(Collection<ItemStack> stacks) { stacks.forEach(this::accept); }
    }

    public interface DisplayItemsGenerator {
        void accept(ItemDisplayParameters parameters, Output output);
    }

    public static class Builder {
        private Component title = Component.empty();
        private Supplier<ItemStack> icon = () -> ItemStack.EMPTY;
        /**
         * A tab built without displayItems lists nothing.
         */
        private DisplayItemsGenerator generator = (p, o) -> {};

        public Builder title(Component title) { this.title = title; return this; }
        public Builder icon(Supplier<ItemStack> icon) { this.icon = icon; return this; }
        public Builder displayItems(DisplayItemsGenerator generator) { this.generator = generator; return this; }
        public CreativeModeTab build() { return new CreativeModeTab(title, icon, generator); }
    }

    private final Component displayName;
    private final Supplier<ItemStack> iconGenerator;
    private final DisplayItemsGenerator generator;
    /**
     * Empty until buildContents runs; only the parent-tab list is kept, while the game also keeps
     * a separate search-tab list.
     */
    private List<ItemStack> displayItems = List.of();

    protected CreativeModeTab(Component displayName, Supplier<ItemStack> icon, DisplayItemsGenerator generator) {
        this.displayName = displayName;
        this.iconGenerator = icon;
        this.generator = generator;
    }

    public static Builder builder() { return new Builder(); }

    public Component getDisplayName() { return displayName; }
    public ItemStack getIconItem() { return iconGenerator.get(); }

    /** Runs the contents callback again (the game does this when the creative screen opens). */
    public void buildContents(ItemDisplayParameters parameters) {
        List<ItemStack> out = new ArrayList<>();
        generator.accept(parameters, (stack, visibility) -> {
            // Empty stacks are skipped and duplicate stacks are kept here, unlike the game, which
            // throws on a stack whose count is not exactly one and on adding the same stack twice.
            if (!stack.isEmpty() && visibility != TabVisibility.SEARCH_TAB_ONLY) out.add(stack);
        });
        displayItems = List.copyOf(out);
    }

    public Collection<ItemStack> getDisplayItems() { return displayItems; }
}
