/*
 * Shows a modal list of choices and returns the chosen one through a callback. Static factories
 * turn quests, item stacks, registry entries, tags or plain strings into Option records, each with
 * a lowercase search string, and the constructor only stores them. init lays out a centered panel
 * with a search box and buttons, then calls filter. Each edit of the search box resets the scroll
 * and rebuilds the shared filtered list, which drawing, scrolling, clicking and key handling all
 * index into. A pick runs the callback, then returns to the parent screen, which is built again
 * with the picked value; cancelling only returns.
 */
package dev.meltevel.corerpg.quests.client.screen.editor;

import dev.meltevel.corerpg.quests.book.Chapter;
import dev.meltevel.corerpg.quests.book.Icon;
import dev.meltevel.corerpg.quests.book.Quest;
import dev.meltevel.corerpg.quests.book.QuestBook;
import dev.meltevel.corerpg.quests.client.ClientQuests;
import dev.meltevel.corerpg.quests.client.render.IconRenderer;
import dev.meltevel.corerpg.quests.client.render.Theme;
import dev.meltevel.corerpg.quests.client.widget.ThemedButton;
import dev.meltevel.corerpg.quests.schema.ResourceKind;
import dev.meltevel.corerpg.quests.util.TextUtil;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.level.block.Block;

import org.jetbrains.annotations.Nullable;

/**
 * A popup that lets the designer choose something - a quest, an item, or an
 * ordinary string id - from a searchable list instead of typing it out.
 */
public class PickerScreen extends Screen {

    /** One choosable thing. The id is what ends up in the field. */
    public record Option(String id, Component label, Icon icon, String search,
                         @Nullable ItemStack stack) {
        /**
         * The search text is the label after TextUtil.plain, then the id, lowercased with the root
         * locale so matching does not change with the user's locale. There is no stack, so grid
         * mode draws an empty cell for such an option.
         */
        public static Option of(String id, Component label, Icon icon) {
            return new Option(id, label, icon, (TextUtil.plain(label.getString()) + " " + id).toLowerCase(Locale.ROOT), null);
        }
    }

    private final Screen parent;
    /**
     * The full list, kept in the order the factory built it; filter reads it and never changes it.
     */
    private final List<Option> options;
    private final Consumer<Option> onPick;
    /**
     * grid selects 18px item cells instead of 14px text rows, and allowCustom adds the button that
     * picks the typed text.
     */
    private final boolean grid;
    private final boolean allowCustom;

    /**
     * The options that match the current query, in their original order; its indices are the ones
     * that rendering, mouseClicked and keyPressed use.
     */
    private final List<Option> filtered = new ArrayList<>();
    /**
     * Null until init runs, which is why filter checks for null.
     */
    private EditBox search;

    /**
     * Pixel offset of the list, clamped by mouseScrolled to between 0 and the content height minus
     * the visible height.
     */
    private double scroll;
    private int left;
    private int top;
    private int panelWidth;
    private int panelHeight;

    public PickerScreen(Screen parent, Component title, List<Option> options, boolean grid, boolean allowCustom, Consumer<Option> onPick) {
        super(title);
        this.parent = parent;
        this.options = options;
        this.onPick = onPick;
        this.grid = grid;
        this.allowCustom = allowCustom;
    }

    // -- factories ------------------------------------------------------------

    public static PickerScreen quests(Screen parent, Component title, QuestBook book, Consumer<Quest> onPick) {
        // The label is the quest title followed by the chapter title in dark gray. The search text
        // holds the title, the quest id and the chapter id, so typing a chapter id lists all of
        // that chapter's quests.
        List<Option> options = new ArrayList<>();
        for (Chapter chapter : book.chapters) {
            for (Quest q : chapter.quests) {
                Component label = q.displayTitle().copy().append(Component.literal("  " + TextUtil.plain(chapter.displayTitle().getString())).withStyle(ChatFormatting.DARK_GRAY));
                options.add(new Option(q.id(), label, q.displayIcon(), (TextUtil.plain(q.displayTitle().getString()) + " " + q.id() + " " + chapter.id()).toLowerCase(Locale.ROOT), null));
            }
        }
        return new PickerScreen(parent, title, options, false, false, o -> {
            // The quest is looked up again by id when it is picked, and a pick is dropped if
            // book.quest returns null.
            Quest q = book.quest(o.id());
            if (q != null) onPick.accept(q);
        });
    }

    public static PickerScreen items(Screen parent, Consumer<ItemStack> onPick) {
        List<Option> options = new ArrayList<>();
        Minecraft mc = Minecraft.getInstance();
        // Inventory stacks come first, deduplicated by key. The registry pass below does not
        // consult seen, so an inventory item can also appear again among the registry entries.
        Set<String> seen = new LinkedHashSet<>();
        // Items in the player's inventory come first, each distinct stack once.
        if (mc.player != null) {
            for (ItemStack stack : mc.player.getInventory().getNonEquipmentItems()) {
                if (stack.isEmpty()) continue;
                // Count 1, so the option holds a single item whatever the stack size in the
                // inventory.
                ItemStack copy = stack.copyWithCount(1);
                // The key is the item id plus the component patch text. Stacks of 64 and 3 of the
                // same plain item give one entry, but the same item with a custom name gives a
                // second one.
                String key = String.valueOf(BuiltInRegistries.ITEM.getKey(copy.getItem())) + copy.getComponentsPatch().toString();
                if (!seen.add(key)) continue;
                options.add(new Option(BuiltInRegistries.ITEM.getKey(copy.getItem()).toString(), copy.getHoverName(), Icon.of(copy), (copy.getHoverName().getString() + " " + BuiltInRegistries.ITEM.getKey(copy.getItem())).toLowerCase(Locale.ROOT), copy));
            }
        }
        for (Item item : BuiltInRegistries.ITEM) {
            ItemStack stack = item.getDefaultInstance();
            // Items whose default instance is empty are left out.
            if (stack.isEmpty()) continue;
            Identifier id = BuiltInRegistries.ITEM.getKey(item);
            options.add(new Option(id.toString(), stack.getHoverName(), Icon.of(stack), (stack.getHoverName().getString() + " " + id).toLowerCase(Locale.ROOT), stack));
        }
        return new PickerScreen(parent, Component.translatable("corerpg_quests.gui.pick_item"), options, true, false, o -> {
            // The callback receives a copy, not the stack stored in the option.
            if (o.stack() != null) onPick.accept(o.stack().copy());
        });
    }

    /** Pick one of a fixed set of string ids. */
    public static PickerScreen strings(Screen parent, Component title, List<String> ids, boolean allowCustom, Consumer<String> onPick) {
        List<Option> options = new ArrayList<>();
        // Each id is also its own label, and no icon is shown.
        for (String id : ids) options.add(Option.of(id, Component.literal(id), Icon.EMPTY));
        return new PickerScreen(parent, title, options, false, allowCustom, o -> onPick.accept(o.id()));
    }

    /** Pick a resource id (or tag) of the given kind. */
    public static PickerScreen resources(Screen parent, ResourceKind kind, boolean tags, Consumer<String> onPick) {
        // Kinds backed by a built-in registry go through registry. The others read
        // ClientQuests.editorList under a name per kind, and tag ids get a "#" prefix. allowCustom
        // is true, so an id that is not in the list can still be typed in.
        List<Option> options = new ArrayList<>();
        Minecraft mc = Minecraft.getInstance();
        switch (kind) {
            case ITEM -> registry(options, BuiltInRegistries.ITEM, tags, id -> Icon.of(BuiltInRegistries.ITEM.getValue(id)));
            case BLOCK -> registry(options, BuiltInRegistries.BLOCK, tags, id -> Icon.of(BuiltInRegistries.BLOCK.getValue(id).asItem()));
            case FLUID -> registry(options, BuiltInRegistries.FLUID, tags, id -> Icon.of(BuiltInRegistries.FLUID.getValue(id).getBucket()));
            case ENTITY -> registry(options, BuiltInRegistries.ENTITY_TYPE, tags, id -> {
                // Entities use their spawn egg as the icon, or an empty icon when there is none.
                Optional<Holder<Item>> egg = SpawnEggItem.byId(BuiltInRegistries.ENTITY_TYPE.getValue(id));
                return egg.isEmpty() ? Icon.EMPTY : Icon.of(egg.get().value());
            });
            // Sounds and stats pass false, so they never list tags.
            case SOUND -> registry(options, BuiltInRegistries.SOUND_EVENT, false, id -> Icon.EMPTY);
            case STAT -> registry(options, BuiltInRegistries.CUSTOM_STAT, false, id -> Icon.EMPTY);
            case BIOME -> {
                // Biomes, and their tags, are listed only while a level is loaded, using that
                // level's registry access. Labels are translation keys of the form
                // biome.namespace.path.
                if (mc.level != null) {
                    if (tags) ClientQuests.editorList("biome_tag").forEach(id -> options.add(Option.of("#" + id, Component.literal("#" + id), Icon.EMPTY)));
                    mc.level.registryAccess().lookupOrThrow(Registries.BIOME).keySet()
                            .forEach(id -> options.add(Option.of(id.toString(), Component.translatable("biome." + id.getNamespace() + "." + id.getPath()), Icon.EMPTY)));
                }
            }
            case DIMENSION -> ClientQuests.editorList("dimension").forEach(id -> options.add(Option.of(id, Component.literal(id), Icon.EMPTY)));
            case STRUCTURE -> {
                if (tags) ClientQuests.editorList("structure_tag").forEach(id -> options.add(Option.of("#" + id, Component.literal("#" + id), Icon.EMPTY)));
                ClientQuests.editorList("structure").forEach(id -> options.add(Option.of(id, Component.literal(id), Icon.EMPTY)));
            }
            case ADVANCEMENT -> ClientQuests.editorList("advancement").forEach(id -> options.add(Option.of(id, Component.literal(id), Icon.EMPTY)));
            case LOOT_TABLE -> ClientQuests.editorList("loot_table").forEach(id -> options.add(Option.of(id, Component.literal(id), Icon.EMPTY)));
            case ITEM_TAG -> ClientQuests.editorList("item_tag").forEach(id -> options.add(Option.of("#" + id, Component.literal("#" + id), Icon.EMPTY)));
            case BLOCK_TAG -> ClientQuests.editorList("block_tag").forEach(id -> options.add(Option.of("#" + id, Component.literal("#" + id), Icon.EMPTY)));
            case ENTITY_TAG -> ClientQuests.editorList("entity_tag").forEach(id -> options.add(Option.of("#" + id, Component.literal("#" + id), Icon.EMPTY)));
            case BIOME_TAG -> ClientQuests.editorList("biome_tag").forEach(id -> options.add(Option.of("#" + id, Component.literal("#" + id), Icon.EMPTY)));
            case STRUCTURE_TAG -> ClientQuests.editorList("structure_tag").forEach(id -> options.add(Option.of("#" + id, Component.literal("#" + id), Icon.EMPTY)));
            // Any other kind gives an empty list; the typed-text button still works.
            default -> { }
        }
        return new PickerScreen(parent, Component.translatable("corerpg_quests.gui.pick_id"), options, false, true, o -> onPick.accept(o.id()));
    }

    /**
     * Adds tag ids first, sorted as strings and prefixed with "#", then every registry key. Each
     * icon comes from the supplied function for that id.
     */
    private static <T> void registry(List<Option> options, Registry<T> registry, boolean tags, Function<Identifier, Icon> icon) {
        if (tags) {
            registry.listTagIds().map(t -> t.location().toString()).sorted()
                    .forEach(id -> options.add(Option.of("#" + id, Component.literal("#" + id), Icon.EMPTY)));
        }
        List<Identifier> ids = new ArrayList<>(registry.keySet());
        // A null comparator sorts by the natural order of Identifier.
        ids.sort(null);
        for (Identifier id : ids) {
            Component label = Component.literal(id.toString());
            T value = registry.getValue(id);
            // Entities and blocks read better by their in-game name.
            if (value instanceof EntityType<?> type) {
                // The label puts the in-game name first and the id after it in gray. The search
                // text is built from label.getString, so both the name and the id match.
                label = type.getDescription().copy().append(Component.literal("  " + id).withStyle(ChatFormatting.DARK_GRAY));
            } else if (value instanceof Block block) {
                label = block.getName().copy().append(Component.literal("  " + id).withStyle(ChatFormatting.DARK_GRAY));
            }
            options.add(new Option(id.toString(), label, icon.apply(id), (label.getString() + " " + id).toLowerCase(Locale.ROOT), null));
        }
    }

    // -- setup ----------------------------------------------------------------

    @Override
    protected void init() {
        // At most 330 wide in grid mode and 300 otherwise, always leaving a 10px margin on each
        // side. For example, on a 250-wide screen panelWidth is 230 and left is 10.
        panelWidth = Math.min(grid ? 330 : 300, this.width - 20);
        panelHeight = Math.min(300, this.height - 20);
        left = (this.width - panelWidth) / 2;
        top = (this.height - panelHeight) / 2;

        search = new EditBox(font, left + 8, top + 20, panelWidth - 16, 14, Component.translatable("corerpg_quests.gui.search"));
        // The scroll is reset because the old offset could lie beyond the end of a shorter
        // filtered list.
        search.setResponder(s -> { scroll = 0; filter(); });
        search.setMaxLength(200);
        addRenderableWidget(search);
        setInitialFocus(search);

        // Buttons sit 22px above the bottom of the panel, below the list area, which ends 28px
        // above it.
        int by = top + panelHeight - 22;
        if (allowCustom) {
            addRenderableWidget(new ThemedButton(left + 8, by, 110, 16, Component.translatable("corerpg_quests.gui.use_typed"),
                    b -> {
                        String text = search.getValue().trim();
                        // Blank or whitespace-only text does nothing. Otherwise the trimmed text
                        // becomes an option with no icon and no stack.
                        if (!text.isEmpty()) pick(Option.of(text, Component.literal(text), Icon.EMPTY));
                    }, 0xFFE8C15A));
        }
        addRenderableWidget(new ThemedButton(left + panelWidth - 78, by, 70, 16, Component.translatable("gui.cancel"), b -> onClose(), 0xFF9C8E7E));

        // With no query, the first pass shows every option.
        filter();
    }

    private void filter() {
        filtered.clear();
        // An empty query keeps everything. Otherwise the match is a substring test on the already
        // lowercased search text; for example, "ORE" becomes "ore" and matches "iron ore
        // minecraft:iron_ore".
        String q = search == null ? "" : search.getValue().trim().toLowerCase(Locale.ROOT);
        for (Option o : options) {
            if (!q.isEmpty() && !o.search().contains(q)) continue;
            filtered.add(o);
        }
    }

    private void pick(Option option) {
        // The callback runs first, so the parent's init shows the value it set.
        onPick.accept(option);
        minecraft.gui.setScreen(parent);
    }

    @Override
    public void onClose() {
        minecraft.gui.setScreen(parent);
    }

    // -- rendering ------------------------------------------------------------

    private int listTop() { return top + 40; }
    /**
     * The list area starts 40px below the panel top, under the title and search box, and ends 28px
     * above the bottom.
     */
    private int listBottom() { return top + panelHeight - 28; }
    /**
     * The number of 18px cells that fit inside 8px padding on each side, and never fewer than one;
     * for example, a width of 330 gives 314 / 18 = 17 columns.
     */
    private int columns() { return Math.max(1, (panelWidth - 16) / 18); }

    /**
     * Left empty; the dark overlay is drawn at the start of extractRenderState instead.
     */
    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
    }

    private void drawOverlay(GuiGraphicsExtractor g) {
        g.fill(0, 0, this.width, this.height, 0xC0000000);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        drawOverlay(g);
        Theme.panel(g, left, top, panelWidth, panelHeight, 0xFFE8743B);
        g.text(this.font, title, left + 8, top + 7, 0xFFE8C15A, false);
        // The number of matches, drawn right-aligned on the title line.
        String count = filtered.size() + "";
        g.text(this.font, count, left + panelWidth - 8 - this.font.width(count), top + 7, 0xFF6A5E54, false);

        int lt = listTop();
        int lb = listBottom();
        // Clipping hides rows that are scrolled partly out of the list area.
        g.enableScissor(left + 2, lt, left + panelWidth - 2, lb);

        Option hovered = null;
        if (grid) {
            int cols = columns();
            // Skips the rows scrolled above the top. With scroll 40 and 17 columns, startRow is 2,
            // i starts at 34, and that row is drawn at lt - 4, partly clipped.
            int startRow = (int) (scroll / 18);
            for (int i = startRow * cols; i < filtered.size(); i++) {
                int row = i / cols, col = i % cols;
                int x = left + 8 + col * 18;
                int y = lt + row * 18 - (int) scroll;
                // Drawing stops at the first cell that starts below the list bottom, since later
                // indices lie lower still.
                if (y > lb) break;
                Option o = filtered.get(i);
                // The bounds check against lt and lb keeps clipped cells from reacting to the
                // mouse.
                boolean hover = mouseX >= x && mouseX < x + 18 && mouseY >= y && mouseY < y + 18 && mouseY >= lt && mouseY < lb;
                g.fill(x, y, x + 17, y + 17, hover ? 0x60E8743B : 0x30000000);
                if (o.stack() != null) g.item(o.stack(), x + 1, y + 1);
                if (hover) hovered = o;
            }
        } else {
            // In list mode each row holds one option, so the start row is also the start index.
            int startRow = (int) (scroll / 14);
            for (int i = startRow; i < filtered.size(); i++) {
                int y = lt + i * 14 - (int) scroll;
                if (y > lb) break;
                Option o = filtered.get(i);
                boolean hover = mouseX >= left + 4 && mouseX < left + panelWidth - 4 && mouseY >= y && mouseY < y + 14 && mouseY >= lt && mouseY < lb;
                if (hover) g.fill(left + 4, y, left + panelWidth - 4, y + 14, 0x40E8743B);
                int tx = left + 8;
                // When there is an icon, the label moves 14px to the right.
                if (!o.icon().isEmpty()) {
                    IconRenderer.render(g, o.icon(), tx, y + 2, 10.0F);
                    tx += 14;
                }
                // The label is cut to the width left inside the panel, 10px from its right edge.
                g.text(this.font, this.font.substrByWidth(o.label(), left + panelWidth - 10 - tx).getString(), tx, y + 3, hover ? 0xFFF5E6C8 : 0xFFE6D8C3, false);
            }
        }
        g.disableScissor();

        // Widgets are drawn after the list, so they appear on top of it.
        super.extractRenderState(g, mouseX, mouseY, partialTick);

        // hovered is only set in grid mode, so only item cells get a tooltip.
        if (hovered != null && hovered.stack() != null) {
            g.setTooltipForNextFrame(this.font, hovered.stack(), mouseX, mouseY);
        }
    }

    private int contentHeight() {
        // Grid rows are rounded up: 35 matches in 17 columns make 3 rows, or 54px.
        return grid ? ((filtered.size() + columns() - 1) / columns()) * 18 : filtered.size() * 14;
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        // The limit is zero whenever all the content fits in the list area.
        int max = Math.max(0, contentHeight() - (listBottom() - listTop()));
        // One wheel step moves one 18px row in the grid or two 14px rows in the list; a positive
        // sy scrolls toward the top.
        scroll = Math.max(0, Math.min(max, scroll - sy * (grid ? 18 : 28)));
        return true;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mx = event.x();
        double my = event.y();
        // The search box and buttons get the click first.
        if (super.mouseClicked(event, doubleClick)) return true;
        int lt = listTop(), lb = listBottom();
        // Clicks outside the list area are not handled here.
        if (my < lt || my >= lb || mx < left || mx >= left + panelWidth) return false;

        int index;
        if (grid) {
            // With mx = left + 48, col is (48 - 8) / 18 = 2. The column check stops clicks in the
            // right padding from landing on the next row.
            int col = (int) ((mx - left - 8) / 18);
            int row = (int) ((my - lt + scroll) / 18);
            if (col < 0 || col >= columns()) return false;
            index = row * columns() + col;
        } else {
            // The row under the cursor, counted from the scrolled top, is the index into filtered.
            index = (int) ((my - lt + scroll) / 14);
        }
        // Clicks below the last match select nothing.
        if (index >= 0 && index < filtered.size()) {
            pick(filtered.get(index));
            return true;
        }
        return false;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        int key = event.key();
        // These keys pick the first match.
        if (key == 40 || key == 88) {
            // With no matches, the key falls through to the normal screen handling.
            if (!filtered.isEmpty()) {
                pick(filtered.getFirst());
                return true;
            }
        }
        return super.keyPressed(event);
    }
}
