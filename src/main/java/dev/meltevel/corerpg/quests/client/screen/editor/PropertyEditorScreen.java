/*
 * Builds a centred, scrollable editor panel that edits the properties of one quest object in
 * place, one category at a time, and then sends the result. The constructor takes a JSON snapshot
 * of the object's properties. Each row widget writes parsed values straight into its property, so
 * the live object changes while the user types. Save serialises the object again, adds the reward
 * weight if there is one, and passes the data to EditorActions.update. Both Save and Cancel then
 * restore the object from the snapshot before returning to the parent screen, so local edits never
 * outlive the screen.
 */
package dev.meltevel.corerpg.quests.client.screen.editor;

import com.google.gson.JsonObject;

import dev.meltevel.corerpg.quests.book.Chapter;
import dev.meltevel.corerpg.quests.book.Icon;
import dev.meltevel.corerpg.quests.book.Quest;
import dev.meltevel.corerpg.quests.book.QuestBook;
import dev.meltevel.corerpg.quests.book.QuestObject;
import dev.meltevel.corerpg.quests.book.RewardTable;
import dev.meltevel.corerpg.quests.client.ClientQuests;
import dev.meltevel.corerpg.quests.client.InputCompat;
import dev.meltevel.corerpg.quests.client.render.IconRenderer;
import dev.meltevel.corerpg.quests.client.render.Theme;
import dev.meltevel.corerpg.quests.client.screen.EditorActions;
import dev.meltevel.corerpg.quests.client.screen.FilterEditorScreen;
import dev.meltevel.corerpg.quests.client.screen.FilteredEditBox;
import dev.meltevel.corerpg.quests.client.widget.ThemedButton;
import dev.meltevel.corerpg.quests.reward.Reward;
import dev.meltevel.corerpg.quests.schema.EditorKind;
import dev.meltevel.corerpg.quests.schema.Prop;
import dev.meltevel.corerpg.quests.schema.PropType;
import dev.meltevel.corerpg.quests.schema.PropTypes;
import dev.meltevel.corerpg.quests.schema.Props;
import dev.meltevel.corerpg.quests.schema.ResourceKind;
import dev.meltevel.corerpg.quests.task.Ref;
import dev.meltevel.corerpg.quests.util.TextUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Single categorized property editor for any {@link QuestObject}. The panel is centred and
 * scrolls its property list; categories come from the object's {@code Props} definition.
 * On Save the changed properties are handed to {@code EditorActions.update}; cancelling
 * restores the snapshot taken when the screen was opened.
 */
public class PropertyEditorScreen extends Screen {

    /**
     * Vertical pitch of one property row in pixels; scrolling, layout and the scrollbar all
     * measure content in multiples of this.
     */
    private static final int ROW = 22;

    private final Screen parent;
    private final QuestObject object;
    /**
     * Property JSON taken at construction; restored into the object on both save and cancel, and
     * compared against on save to skip unchanged updates.
     */
    private final JsonObject snapshot;
    private final Props props;
    /**
     * Only categories that hold at least one property not hidden from the editor, in the order the
     * definition lists them.
     */
    private final List<String> categories;
    private String category;

    /**
     * Rows of the selected category only; rebuilt whenever the category changes.
     */
    private final List<Row> rows = new ArrayList<>();
    /**
     * Pixel offset of the row list, clamped by mouseScrolled to between zero and the overflow
     * height.
     */
    private double scroll;

    private int left, top, panelWidth, panelHeight, labelWidth;

    @Nullable private FilteredEditBox weightBox;
    /**
     * Weight of this reward in its table, or -1 when the object is not a reward in a table; a
     * value of 0 or more makes init add the weight box.
     */
    private double originalWeight = -1;
    private ThemedButton saveButton;
    /**
     * First validation message across all properties, as "Label: problem", or null; it controls
     * the Save button and the footer text.
     */
    private @Nullable String error;
    private final @Nullable Consumer<QuestObject> afterSave;

    /**
     * Pairs a property with the widgets built for it and the row's current top y, which layoutRows
     * recomputes every frame.
     */
    private final class Row {
        final Prop<?> prop;
        final List<AbstractWidget> widgets = new ArrayList<>();
        int y;
        Row(Prop<?> prop) { this.prop = prop; }
    }

    public PropertyEditorScreen(Screen parent, QuestObject object) {
        this(parent, object, null);
    }

    public PropertyEditorScreen(Screen parent, QuestObject object,
                                @Nullable Consumer<QuestObject> afterSave) {
        super(Component.translatable("corerpg_quests.gui.editing", object.displayTitle()));
        this.parent = parent;
        this.object = object;
        this.afterSave = afterSave;
        // The snapshot must be taken before any widget exists, because widgets write into the
        // object as soon as their input parses.
        this.snapshot = object.propsToJson(ClientQuests.ctx());
        this.props = object.props();

        // Keeps a category only if some property in it is editable, so empty tabs never appear in
        // the side column.
        this.categories = new ArrayList<>();
        for (String c : props.categories()) {
            boolean any = false;
            for (Prop<?> p : props) if (p.category().equals(c) && !p.editorHidden()) any = true;
            if (any) categories.add(c);
        }
        // Falls back to "general" when no category qualifies; rebuildRows then finds no rows and
        // the list is simply empty.
        this.category = categories.isEmpty() ? "general" : categories.getFirst();

        // Finds this reward's table entry by identity (==), not equality, so an equal reward
        // elsewhere in the table cannot supply the weight.
        if (object instanceof Reward r && r.table != null) {
            for (RewardTable.Entry e : r.table.entries) if (e.reward == r) originalWeight = e.weight;
        }
    }

    // ---------- labels ----------

    static Component label(String key) {
        // Uses the translation when the language has the key, otherwise a prettified key; label,
        // tooltipFor, categoryLabel and enumLabel all follow this pattern with different prefixes.
        String k = "corerpg_quests.prop." + key;
        return Language.getInstance().has(k) ? Component.translatable(k) : Component.literal(pretty(key));
    }

    /**
     * Returns null rather than a fallback, so properties without a tooltip translation show no
     * tooltip.
     */
    @Nullable static Component tooltipFor(String key) {
        String k = "corerpg_quests.prop." + key + ".tooltip";
        return Language.getInstance().has(k) ? Component.translatable(k) : null;
    }

    static Component categoryLabel(String key) {
        String k = "corerpg_quests.category." + key;
        return Language.getInstance().has(k) ? Component.translatable(k) : Component.literal(pretty(key));
    }

    static Component enumLabel(StringRepresentable value) {
        String k = "corerpg_quests.enum." + value.getSerializedName();
        return Language.getInstance().has(k) ? Component.translatable(k)
                : Component.literal(pretty(value.getSerializedName()));
    }

    /**
     * Turns underscores into spaces and capitalises only the first character; for example
     * "reward_table" becomes "Reward table", and an empty key stays empty.
     */
    static String pretty(String key) {
        String s = key.replace('_', ' ');
        return s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    // ---------- layout ----------

    @Override
    protected void init() {
        // Clamps the panel to 460x360 with a margin. On a 400x300 window this gives width 380,
        // height 284, left 10, top 8, and a label column of min(150, (380-110)/2) = 135.
        panelWidth = Math.min(460, width - 20);
        panelHeight = Math.min(360, height - 16);
        left = (width - panelWidth) / 2;
        top = (height - panelHeight) / 2;
        labelWidth = Math.min(150, (panelWidth - 110) / 2);

        // Rows are built before the Save button exists; validate null-checks saveButton for that
        // reason, and the final validate call below sets its state.
        rebuildRows();

        int by = top + panelHeight - 22;
        saveButton = addRenderableWidget(new ThemedButton(left + panelWidth - 154, by, 70, 16,
                Component.translatable("corerpg_quests.gui.save"), b -> save(), 0xFF8FC27A));
        addRenderableWidget(new ThemedButton(left + panelWidth - 78, by, 70, 16,
                Component.translatable("gui.cancel"), b -> cancel(), 0xFF9C8E7E));

        // The weight box is added only for rewards in a table; save reads it whenever it exists.
        if (originalWeight >= 0) {
            weightBox = new FilteredEditBox(font, left + 60, by + 1, 60, 14,
                    Component.translatable("corerpg_quests.gui.weight"));
            weightBox.setValue(trimNumber(currentWeight()));
            // Accepts only digits and dots, so malformed input such as "1.2.3" or an empty box can
            // still occur; save handles that by falling back to originalWeight.
            weightBox.setFilter(s -> s.matches("[0-9.]*"));
            addRenderableWidget(weightBox);
        }
        validate();
    }

    /**
     * Reads the weight fresh from the table entry, matched by identity, and uses 1 when the reward
     * is not in a table.
     */
    private double currentWeight() {
        if (object instanceof Reward r && r.table != null) {
            for (RewardTable.Entry e : r.table.entries) if (e.reward == r) return e.weight;
        }
        return 1;
    }

    /**
     * Whole numbers lose their decimal part: 3.0 shows as "3", while 2.5 stays "2.5".
     */
    private static String trimNumber(double d) {
        return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
    }

    /**
     * The list occupies the panel from 24 px below its top to 28 px above its bottom, to the right
     * of a 96 px category column; drawing and hit testing share these bounds.
     */
    private int listTop() { return top + 24; }
    private int listBottom() { return top + panelHeight - 28; }
    private int listLeft() { return left + 96; }

    private void rebuildRows() {
        // Removes the old row widgets from the screen's children first, so switching categories
        // does not leave stale widgets that still take input.
        for (Row r : rows) r.widgets.forEach(this::removeWidget);
        rows.clear();
        for (Prop<?> p : props) {
            if (p.editorHidden() || !p.category().equals(category)) continue;
            Row row = new Row(p);
            buildWidgets(row);
            // Uses addWidget rather than addRenderableWidget because row widgets are drawn
            // manually inside the list scissor in extractRenderState.
            row.widgets.forEach(this::addWidget);
            rows.add(row);
        }
        layoutRows();
    }

    /**
     * Stacks rows ROW px apart from the list top, shifted up by scroll, and places each row's
     * widgets left to right with 3 px gaps after the label column.
     */
    private void layoutRows() {
        int y = listTop() + 4 - (int) scroll;
        for (Row row : rows) {
            row.y = y;
            int x = listLeft() + labelWidth + 6;
            for (AbstractWidget w : row.widgets) {
                w.setX(x);
                w.setY(y + 2);
                x += w.getWidth() + 3;
                // A widget shows only when its whole 16 px height fits inside the list. Hidden
                // widgets are skipped by both rendering and the manual click dispatch.
                w.visible = y + 2 >= listTop() && y + 18 <= listBottom();
            }
            y += ROW;
        }
    }

    /**
     * Width left for a row's widgets. With a 460 px panel and a 150 px label column this is 460 -
     * 10 - (96 + 150 + 6) = 198 px; composite rows subtract 22 or 44 of it for each 18 px side
     * button plus its gap.
     */
    private int valueWidth() {
        return left + panelWidth - 10 - (listLeft() + labelWidth + 6);
    }

    /**
     * Chooses the widgets for a row from its type's editor kind. Every text-based kind goes
     * through text with its own parser, and picker buttons write into the property and refresh the
     * linked box.
     */
    @SuppressWarnings("unchecked")
    private void buildWidgets(Row row) {
        Prop<Object> prop = (Prop<Object>) row.prop;
        PropType<Object> type = (PropType<Object>) prop.type();
        EditorKind kind = type.editorKind();
        int w = valueWidth();

        switch (kind) {
            // Booleans cycle between true and false; each click writes the new value into the
            // property immediately.
            case BOOL -> row.widgets.add(cycle(w, List.of((Object) Boolean.TRUE, Boolean.FALSE), prop,
                    v -> Component.translatable((Boolean) v ? "corerpg_quests.gui.yes" : "corerpg_quests.gui.no")));
            case ENUM -> {
                Object[] values = ((PropTypes.EnumType<?>) type).values();
                row.widgets.add(cycle(w, Arrays.asList(values), prop,
                        v -> enumLabel((StringRepresentable) v)));
            }
            case STRING -> row.widgets.add(text(w, prop, s -> s));
            case INT -> row.widgets.add(text(w, prop, Integer::parseInt));
            case LONG -> row.widgets.add(text(w, prop, Long::parseLong));
            case DOUBLE -> row.widgets.add(text(w, prop, Double::parseDouble));
            // Accepts hex with or without a leading "#" and keeps only the low 24 bits, so
            // "#FF8800" and "80FF8800" both become 0xFF8800.
            case COLOR -> row.widgets.add(text(w, prop, s ->
                    Integer.parseUnsignedInt(s.startsWith("#") ? s.substring(1) : s, 16) & 0xFFFFFF));
            // Splits on commas and drops blank parts, so "a, b,,c" becomes [a, b, c]; display
            // joins them back with ", ".
            case STRING_LIST -> row.widgets.add(text(w, prop, s -> {
                List<String> list = new ArrayList<>();
                for (String part : s.split(",")) if (!part.isBlank()) list.add(part.trim());
                return list;
            }));
            case FILTER -> {
                EditBox box = text(w - 22, prop, s -> s);
                row.widgets.add(box);
                // The filter editor gets the current expression and, when it returns, writes the
                // value into both the property and the text box.
                row.widgets.add(small("…", Component.translatable("corerpg_quests.gui.open_filter_editor"),
                        () -> minecraft.gui.setScreen(FilterEditorScreen.forExpression(this,
                                (String) prop.get(), value -> { prop.set(value); box.setValue(value); }))));
            }
            case ID_REF -> {
                EditBox box = text(w - 22, prop, s -> s);
                row.widgets.add(box);
                // pickId lists choices according to the property key; the chosen id is written
                // into the property and the box.
                row.widgets.add(small("…", Component.translatable("corerpg_quests.gui.pick"),
                        () -> pickId(prop.key(), id -> { prop.set(id); box.setValue(id); })));
            }
            case RESOURCE -> {
                Object rawType = type;
                // Resource and reference types each carry their own resource kind; any other type
                // gets ResourceKind.ANY, and the picker uses this kind.
                ResourceKind rk = rawType instanceof PropTypes.ResourceType rt ? rt.kind()
                        : rawType instanceof PropTypes.RefType refType ? refType.kind() : ResourceKind.ANY;
                boolean ref = rawType instanceof PropTypes.RefType;
                // References parse through Ref.parse, and a blank box means no reference (null).
                // Plain resources drop a leading "#" before parsing, since display adds one back
                // for tag kinds.
                EditBox box = text(w - 22, prop, s -> {
                    if (ref) {
                        if (s.isBlank()) return null;
                        Ref r = Ref.parse(s);
                        if (r == null) throw new IllegalArgumentException();
                        return r;
                    }
                    Identifier id = Identifier.tryParse(s.startsWith("#") ? s.substring(1) : s);
                    if (id == null) throw new IllegalArgumentException();
                    return id;
                });
                row.widgets.add(box);
                // This picker callback only replaces the box text; it does not set the property
                // itself, unlike the other picker callbacks.
                row.widgets.add(small("…", Component.translatable("corerpg_quests.gui.pick"), () ->
                        minecraft.gui.setScreen(PickerScreen.resources(this, rk, ref, id ->
                                box.setValue(id)))));
            }
            case TEXT -> {
                // Multi-line text is edited on a separate screen; the button shows a summary of
                // the first line and is relabelled when the edited lines come back.
                Button b = new ThemedButton(0, 0, w, 16, textSummary((List<String>) prop.get()),
                        button -> minecraft.gui.setScreen(new TextEditScreen(this, label(prop.key()),
                                (List<String>) prop.get(), lines -> {
                            prop.set(lines);
                            button.setMessage(textSummary(lines));
                        })), 0xFFE8C15A);
                row.widgets.add(b);
            }
            case ID_LIST -> {
                Button b = new ThemedButton(0, 0, w, 16, idSummary((List<String>) prop.get()),
                        button -> minecraft.gui.setScreen(new IdListScreen(this, label(prop.key()),
                                (List<String>) prop.get(), object, ids -> {
                            prop.set(ids);
                            button.setMessage(idSummary(ids));
                        })), 0xFFE8C15A);
                row.widgets.add(b);
            }
            case ITEM_STACK -> {
                // The slot reads and writes the property through the supplier and consumer;
                // left-click opens the item picker and right-click clears the slot.
                ItemSlot slot = new ItemSlot(() -> (ItemStack) prop.get(), stack -> prop.set(stack),
                        () -> minecraft.gui.setScreen(PickerScreen.items(this, stack -> prop.set(stack))));
                row.widgets.add(slot);
                // Takes a single-count copy of the main-hand item, and does nothing when there is
                // no player or the hand is empty.
                row.widgets.add(small("✋", Component.translatable("corerpg_quests.gui.from_hand"), () -> {
                    if (minecraft.player != null && !minecraft.player.getMainHandItem().isEmpty()) {
                        prop.set(minecraft.player.getMainHandItem().copyWithCount(1));
                    }
                }));
                row.widgets.add(small("✕", Component.translatable("corerpg_quests.gui.clear"),
                        () -> prop.set(ItemStack.EMPTY)));
            }
            case ITEM_LIST -> {
                // The count on the summary button is computed once, when the row is built.
                List<ItemStack> current = (List<ItemStack>) prop.get();
                Button summary = new ThemedButton(0, 0, w - 44, 16,
                        Component.translatable("corerpg_quests.gui.items_count", current.size()),
                        b -> {}, 0xFF9C8E7E);
                row.widgets.add(summary);
                row.widgets.add(small("+", Component.translatable("corerpg_quests.gui.add_item"),
                        () -> minecraft.gui.setScreen(PickerScreen.items(this, stack -> {
                            // Copies the list before appending, so the property gets a new list
                            // instead of the one it already holds being changed.
                            List<ItemStack> list = new ArrayList<>((List<ItemStack>) prop.get());
                            list.add(stack);
                            prop.set(list);
                        }))));
                row.widgets.add(small("✕", Component.translatable("corerpg_quests.gui.clear"),
                        () -> prop.set(new ArrayList<ItemStack>())));
            }
            case ICON -> {
                // A blank box means the empty icon; "texture:" followed by an id (8 characters are
                // stripped) gives a texture icon; anything else must be an item id in the item
                // registry, or the parse fails.
                EditBox box = text(w - 44, prop, s -> {
                    if (s.isBlank()) return Icon.EMPTY;
                    if (s.startsWith("texture:")) {
                        Identifier id = Identifier.tryParse(s.substring(8));
                        if (id == null) throw new IllegalArgumentException();
                        return Icon.texture(id);
                    }
                    Identifier id = Identifier.tryParse(s);
                    if (id == null || !BuiltInRegistries.ITEM.containsKey(id)) throw new IllegalArgumentException();
                    return Icon.of(BuiltInRegistries.ITEM.getValue(id));
                });
                row.widgets.add(box);
                row.widgets.add(small("…", Component.translatable("corerpg_quests.gui.pick_item"),
                        () -> minecraft.gui.setScreen(PickerScreen.items(this, stack -> {
                            prop.set(Icon.of(stack));
                            box.setValue(display(prop));
                        }))));
                row.widgets.add(small("✋", Component.translatable("corerpg_quests.gui.from_hand"), () -> {
                    if (minecraft.player != null && !minecraft.player.getMainHandItem().isEmpty()) {
                        prop.set(Icon.of(minecraft.player.getMainHandItem()));
                        box.setValue(display(prop));
                    }
                }));
            }
        }
    }

    /**
     * Shows the empty-text label when there are no lines or all are blank. Otherwise it shows the
     * first line as plain text, cut to 28 characters plus "…" when longer than 30, with "(+2)"
     * appended when there are three lines.
     */
    private static Component textSummary(List<String> lines) {
        if (lines.isEmpty() || TextUtil.isBlank(lines)) return Component.translatable("corerpg_quests.gui.text_empty");
        String first = TextUtil.plain(lines.getFirst());
        if (first.length() > 30) first = first.substring(0, 28) + "…";
        return Component.literal(first + (lines.size() > 1 ? "  (+" + (lines.size() - 1) + ")" : ""));
    }

    private static Component idSummary(List<String> ids) {
        return ids.isEmpty() ? Component.translatable("corerpg_quests.gui.none")
                : Component.translatable("corerpg_quests.gui.selected", ids.size());
    }

    /**
     * Builds the 18x16 side button used beside composite rows; the action is wrapped, so callers
     * pass plain Runnables.
     */
    private ThemedButton small(String label, Component tooltip, Runnable action) {
        ThemedButton b = new ThemedButton(0, 0, 18, 16, Component.literal(label),
                btn -> action.run(), 0xFFE8C15A);
        b.setTooltip(Tooltip.create(tooltip));
        return b;
    }

    /**
     * Cycles through a fixed list of values. Each press writes the next value, relabels the button
     * and re-runs validation.
     */
    private ThemedButton cycle(int w, List<Object> values, Prop<Object> prop,
                               Function<Object, Component> labeler) {
        return new ThemedButton(0, 0, w, 16, labeler.apply(prop.get()), b -> {
            int i = values.indexOf(prop.get());
            // Shift steps backward by adding size-1 instead of 1. With three values and index 0,
            // forward gives 1 and backward gives (0+2)%3 = 2. If the current value is not in the
            // list (index -1), forward gives 0.
            int next = (i + (Minecraft.getInstance().hasShiftDown() ? values.size() - 1 : 1)) % values.size();
            prop.set(values.get(next));
            b.setMessage(labeler.apply(prop.get()));
            validate();
        }, 0xFFE8C15A);
    }

    /**
     * Text box whose responder parses the trimmed text and writes the value into the property only
     * when the type's validate returns no problem.
     */
    private EditBox text(int w, Prop<Object> prop, ValueParser parser) {
        EditBox box = new EditBox(font, 0, 0, w, 16, label(prop.key()));
        box.setMaxLength(32000);
        box.setValue(display(prop));
        box.moveCursorToStart(false);
        // The responder is attached after the initial setValue, so filling the box does not write
        // back into the property or run validation.
        box.setResponder(s -> {
            try {
                Object value = parser.parse(s.trim());
                String problem = prop.type().validate(value);
                // An invalid value turns the text red and puts the problem in the tooltip, but it
                // is not stored; the property keeps its last valid value.
                if (problem != null) {
                    box.setTextColor(0xFFFF6B6B);
                    box.setTooltip(Tooltip.create(Component.literal(problem)));
                } else {
                    prop.set(value);
                    box.setTextColor(0xFFE0E0E0);
                    Component tip = tooltipFor(prop.key());
                    box.setTooltip(tip == null ? null : Tooltip.create(tip));
                }
            } catch (RuntimeException e) {
                box.setTextColor(0xFFFF6B6B);
            }
            validate();
        });
        Component tip = tooltipFor(prop.key());
        if (tip != null) box.setTooltip(Tooltip.create(tip));
        return box;
    }

    /**
     * Formats a property value as editable text so that it round-trips through the matching parser
     * in buildWidgets; for example a COLOR of 0xFF8800 shows as "#FF8800".
     */
    private static String display(Prop<?> prop) {
        Object value = prop.get();
        return switch (prop.type().editorKind()) {
            case DOUBLE -> trimNumber((Double) value);
            case COLOR -> String.format(Locale.ROOT, "#%06X", ((Integer) value) & 0xFFFFFF);
            case STRING_LIST -> String.join(", ", castList(value));
            // Tag-kind resources get a "#" prefix, which the RESOURCE parser strips again; null
            // shows as an empty box.
            case RESOURCE -> value == null ? "" : prop.type() instanceof PropTypes.ResourceType rt && rt.kind().tag
                    ? "#" + value : value.toString();
            case ICON -> {
                Icon icon = (Icon) value;
                yield icon.texture() != null ? "texture:" + icon.texture()
                        : icon.stack().isEmpty() ? "" : BuiltInRegistries.ITEM.getKey(icon.stack().getItem()).toString();
            }
            default -> value == null ? "" : value.toString();
        };
    }

    @SuppressWarnings("unchecked")
    private static List<String> castList(Object value) { return (List<String>) value; }

    /**
     * Builds picker options for an id-valued property. Group and table keys list the book's groups
     * or tables. Autofocus lists the edited chapter's own quests. Any other key lists every quest
     * in every chapter. Does nothing if no book is loaded on the client.
     */
    private void pickId(String key, Consumer<String> onPick) {
        QuestBook book = ClientQuests.book();
        if (book == null) return;
        List<PickerScreen.Option> options = new ArrayList<>();
        switch (key) {
            case "group" -> {
                // An empty id stands for "no group"; autofocus uses the same approach below.
                options.add(PickerScreen.Option.of("", Component.translatable("corerpg_quests.gui.no_group"), Icon.EMPTY));
                book.groups.forEach(g -> options.add(PickerScreen.Option.of(g.id(), g.displayTitle(), g.displayIcon())));
            }
            case "table" -> book.tables.forEach(t -> options.add(PickerScreen.Option.of(t.id(), t.displayTitle(), t.displayIcon())));
            case "autofocus" -> {
                options.add(PickerScreen.Option.of("", Component.translatable("corerpg_quests.gui.none"), Icon.EMPTY));
                if (object instanceof Chapter c) {
                    c.quests.forEach(q -> options.add(PickerScreen.Option.of(q.id(), q.displayTitle(), q.displayIcon())));
                }
            }
            default -> {
                for (Chapter c : book.chapters)
                    for (Quest q : c.quests)
                        options.add(PickerScreen.Option.of(q.id(), q.displayTitle(), q.displayIcon()));
            }
        }
        minecraft.gui.setScreen(new PickerScreen(this, Component.translatable("corerpg_quests.gui.pick"),
                options, false, true, o -> onPick.accept(o.id())));
    }

    // ---------- validation / actions ----------

    private void validate() {
        // Checks every property, not only the visible category, and records only the first
        // problem, so an invalid field on another tab still disables Save.
        error = null;
        for (Prop<?> p : props) {
            String problem = validateProp(p);
            if (problem != null) { error = label(p.key()).getString() + ": " + problem; break; }
        }
        // Save requires both a clean validation and the client being in editing mode.
        if (saveButton != null) saveButton.active = error == null && ClientQuests.editing();
    }

    /**
     * Casts so the type can validate the property's value without a wildcard mismatch.
     */
    @SuppressWarnings("unchecked")
    private static String validateProp(Prop<?> p) {
        Prop<Object> prop = (Prop<Object>) p;
        return prop.type().validate(prop.get());
    }

    /**
     * Validation runs again because the live values may have changed since the last check.
     */
    private void save() {
        validate();
        if (error != null) return;
        // Serialises the object, which now holds the user's edits, because widgets wrote into it
        // directly.
        JsonObject data = object.propsToJson(ClientQuests.ctx());
        if (weightBox != null) {
            try {
                // Negative weights are clamped to 0. Text that does not parse, including an empty
                // box, sends the weight the reward had when the screen opened.
                data.addProperty("weight", Math.max(0, Double.parseDouble(weightBox.getValue())));
            } catch (NumberFormatException e) {
                data.addProperty("weight", originalWeight);
            }
        }
        // Skips the update when nothing changed, except that a reward with a weight box always
        // sends, because the weight is not part of the snapshot comparison.
        if (!data.equals(snapshot) || weightBox != null) {
            EditorActions.update(object.id(), data);
        }
        // Restores the pre-edit properties locally after sending; afterSave receives this restored
        // object.
        object.readProps(snapshot, ClientQuests.ctx());
        minecraft.gui.setScreen(parent);
        if (afterSave != null) afterSave.accept(object);
    }

    /**
     * Restores the snapshot and discards every edit already written into the live object.
     */
    private void cancel() {
        object.readProps(snapshot, ClientQuests.ctx());
        minecraft.gui.setScreen(parent);
    }

    /**
     * Closing by the default close path (such as the escape key) counts as cancel, not save.
     */
    @Override
    public void onClose() { cancel(); }

    /**
     * Left empty; the dimming overlay is drawn at the start of extractRenderState instead.
     */
    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {}

    private void drawOverlay(GuiGraphicsExtractor g) {
        g.fill(0, 0, width, height, 0xB0000000);
    }

    /**
     * Draws the dimmed panel, header, category column and clipped property rows, then the
     * scrollbar and footer. Layout runs first so scroll changes take effect in the same frame.
     */
    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        layoutRows();
        drawOverlay(g);
        Theme.panel(g, left, top, panelWidth, panelHeight, 0xFFE8C15A);
        IconRenderer.render(g, object.displayIcon(), left + 6, top + 5, 12);
        g.text(font, font.substrByWidth(Component.translatable("corerpg_quests.gui.editing_kind",
                        Component.translatable("corerpg_quests.kind." + object.kind().getSerializedName()),
                        object.displayTitle()), panelWidth - 120)
                .getString(), left + 22, top + 7, 0xFFE8C15A, false);

        // id in the header
        String id = object.id();
        g.text(font, id, left + panelWidth - 8 - font.width(id), top + 7, 0xFF6A5E54, false);
        g.fill(left + 4, top + 19, left + panelWidth - 4, top + 20, 0xFF3B2F2B);

        // category column
        int ty = listTop() + 2;
        for (String c : categories) {
            boolean selected = c.equals(category);
            // The highlight uses the same 16 px boxes at an 18 px pitch that mouseClicked
            // hit-tests; changing one requires changing the other.
            boolean hover = mouseX >= left + 4 && mouseX < listLeft() - 4 && mouseY >= ty && mouseY < ty + 16;
            if (selected) {
                g.fill(left + 4, ty, listLeft() - 4, ty + 16, 0x50E8C15A);
                g.fill(left + 4, ty, left + 6, ty + 16, 0xFFE8C15A);
            } else if (hover) {
                g.fill(left + 4, ty, listLeft() - 4, ty + 16, 0x20FFFFFF);
            }
            g.text(font, font.substrByWidth(categoryLabel(c), listLeft() - left - 16).getString(),
                    left + 10, ty + 4, selected ? 0xFFF5E6C8 : 0xFFE6D8C3, false);
            ty += 18;
        }
        g.fill(listLeft() - 2, listTop(), listLeft() - 1, listBottom(), 0xFF3B2F2B);

        // property rows
        g.enableScissor(listLeft(), listTop(), left + panelWidth - 2, listBottom());
        for (Row row : rows) {
            // Skips rows entirely above or below the list; partly visible rows still get their
            // label drawn and the scissor clips it.
            if (row.y + ROW < listTop() || row.y > listBottom()) continue;
            boolean isDefault = row.prop.isDefault();
            g.text(font, font.substrByWidth(label(row.prop.key()), labelWidth - 6).getString(),
                    listLeft() + 6, row.y + 6, isDefault ? 0xFFE6D8C3 : 0xFFE8C15A, false);
            if (!isDefault) g.fill(listLeft() + 2, row.y + 5, listLeft() + 4, row.y + 15, 0xFFE8C15A);
            // Item lists draw up to five item icons, 17 px apart, over their summary button.
            if (row.prop.type().editorKind() == EditorKind.ITEM_LIST) {
                List<ItemStack> items = (List<ItemStack>) row.prop.get();
                int ix = row.widgets.getFirst().getX() + 4;
                for (int i = 0; i < Math.min(items.size(), 5); i++) {
                    g.item(items.get(i), ix + i * 17, row.y + 2);
                }
            }
        }
        // Row widgets are not renderables of the screen, so they are drawn here inside the
        // scissor; super only draws Save, Cancel and the weight box.
        for (Row row : rows) for (AbstractWidget w : row.widgets) if (w.visible) w.extractRenderState(g, mouseX, mouseY, partialTick);
        g.disableScissor();

        // scrollbar
        int contentHeight = rows.size() * ROW + 8;
        int view = listBottom() - listTop();
        if (contentHeight > view) {
            int barH = Math.max(12, view * view / contentHeight);
            int barY = listTop() + (int) ((view - barH) * scroll / Math.max(1, contentHeight - view));
            g.fill(left + panelWidth - 5, barY, left + panelWidth - 3, barY + barH, 0xFF3B2F2B);
        }

        // footer
        g.fill(left + 4, listBottom() + 2, left + panelWidth - 4, listBottom() + 3, 0xFF3B2F2B);
        if (weightBox != null) g.text(font, Component.translatable("corerpg_quests.gui.weight"),
                left + 10, top + panelHeight - 18, 0xFF9C8E7E, false);
        if (error != null) {
            // The error is shifted right when the weight label and box take the left of the
            // footer.
            g.text(font, font.plainSubstrByWidth(error, panelWidth - 180),
                    left + (weightBox != null ? 130 : 10), top + panelHeight - 18, 0xFFD9534F, false);
        } else if (!ClientQuests.editing()) {
            g.text(font, Component.translatable("corerpg_quests.gui.not_editing"),
                    left + 10, top + panelHeight - 18, 0xFFD9534F, false);
        }
        super.extractRenderState(g, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Checks category tabs first, then visible row widgets inside the list bounds, and only
        // then falls through to the default handling.
        double mx = event.x(), my = event.y();
        int button = InputCompat.button(event.button());

        // Selecting a different category resets scroll and rebuilds the rows; clicking the current
        // tab is consumed without changes.
        int ty = listTop() + 2;
        for (String c : categories) {
            if (mx >= left + 4 && mx < listLeft() - 4 && my >= ty && my < ty + 16) {
                if (!c.equals(category)) { category = c; scroll = 0; rebuildRows(); }
                return true;
            }
            ty += 18;
        }
        // Row widgets are dispatched here by hand because they were added without rendering; the
        // list-bounds check stops clicks on rows scrolled out of view.
        if (my >= listTop() && my < listBottom()) {
            for (Row row : rows) for (AbstractWidget w : row.widgets) {
                if (w.visible && w.isMouseOver(mx, my) && w.mouseClicked(event, doubleClick)) {
                    setFocused(w);
                    return true;
                }
            }
        }
        // Before falling through, removes focus from every row text box, so a click that hits no
        // row widget leaves no box showing as focused.
        for (Row row : rows) for (AbstractWidget w : row.widgets) if (w instanceof EditBox b) b.setFocused(false);
        return super.mouseClicked(event, doubleClick);
    }

    /**
     * Scrolls by one row height per unit of wheel delta, wherever the pointer is.
     */
    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        // The maximum scroll is the content's overflow beyond the list height; 0 when everything
        // fits.
        int contentHeight = rows.size() * ROW + 8;
        int max = Math.max(0, contentHeight - (listBottom() - listTop()));
        scroll = Math.max(0, Math.min(max, scroll - sy * ROW));
        return true;
    }

    /**
     * Key code 40 with Control held saves directly; every other key goes to the default handling.
     */
    @Override
    public boolean keyPressed(KeyEvent event) {
        int key = event.key();
        if (key == 40 && Minecraft.getInstance().hasControlDown()) { save(); return true; }
        return super.keyPressed(event);
    }

    // ---------------- inner widgets ----------------

    @FunctionalInterface private interface ValueParser { Object parse(String raw); }

    /** Item slot: right-click clears it, any other click opens the item picker. */
    private static final class ItemSlot extends AbstractWidget {
        /**
         * The slot holds no stack itself; it reads and writes through these callbacks, so it
         * always shows the property's current value.
         */
        private final Supplier<ItemStack> getter;
        private final Consumer<ItemStack> setter;
        private final Runnable pick;

        ItemSlot(Supplier<ItemStack> getter, Consumer<ItemStack> setter, Runnable pick) {
            super(0, 0, 18, 18, Component.empty());
            this.getter = getter;
            this.setter = setter;
            this.pick = pick;
            setTooltip(Tooltip.create(Component.translatable("corerpg_quests.gui.item_slot_hint")));
        }

        /**
         * Draws an 18x18 frame starting one pixel above the widget's y so the item sits inside it,
         * and shows the stack's tooltip while hovered.
         */
        @Override
        protected void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
            g.fill(getX(), getY() - 1, getX() + 18, getY() + 17, isHovered() ? 0xFF4A3A32 : 0xFF241C1C);
            Theme.outline(g, getX(), getY() - 1, 18, 18, isHovered() ? 0xFFE8C15A : 0xFF3B2F2B);
            ItemStack stack = getter.get();
            if (!stack.isEmpty()) {
                g.item(stack, getX() + 1, getY());
                if (isHovered()) g.setTooltipForNextFrame(Minecraft.getInstance().font, stack, mouseX, mouseY);
            }
        }

        /**
         * Clicks outside the slot return false. Inside it, button 1 after InputCompat mapping
         * clears the slot and any other button opens the picker.
         */
        @Override
        public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
            double mx = event.x(), my = event.y();
            int button = InputCompat.button(event.button());
            if (!isMouseOver(mx, my)) return false;
            if (button == 1) setter.accept(ItemStack.EMPTY); // right-click clears
            else pick.run();
            return true;
        }

        /**
         * Left empty, so the slot adds no narration of its own.
         */
        @Override
        protected void updateWidgetNarration(NarrationElementOutput output) {}
    }
}
