/*
 * Edits a filter expression string, either the one stored on the item in a hand or one passed in
 * by a caller, and gives feedback as the user types. Each edit updates expression, reparses it
 * through FilterParser to set error and errorPosition, and starts a short tick countdown after
 * which the item preview is rebuilt. Layout fields are computed in init and shared by rendering,
 * hover mapping and scroll handling, so these must agree on the same geometry. The hits list is
 * rebuilt on every frame by renderReference and read by mouseClicked, so clicks act on the areas
 * drawn in the last frame. Saving either hands the value to a callback or sends it to the server
 * for the held item, then returns to the parent screen.
 */
package dev.meltevel.corerpg.quests.client.screen;

import dev.meltevel.corerpg.quests.client.InputCompat;
import dev.meltevel.corerpg.quests.client.render.Theme;
import dev.meltevel.corerpg.quests.client.screen.filter.FilterPreview;
import dev.meltevel.corerpg.quests.client.screen.team.Hit;
import dev.meltevel.corerpg.quests.client.widget.ThemedButton;
import dev.meltevel.corerpg.quests.filter.FilterException;
import dev.meltevel.corerpg.quests.filter.FilterParser;
import dev.meltevel.corerpg.quests.filter.FilterTypes;
import dev.meltevel.corerpg.quests.filter.ItemFilter;
import dev.meltevel.corerpg.quests.network.Payloads;
import dev.meltevel.corerpg.quests.platform.Services;
import dev.meltevel.corerpg.quests.registry.ModRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.MultiLineEditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * GUI editor for filter expressions — opened for the filter in a hand, or for a
 * plain expression via {@link #forExpression}. The left side has the expression
 * box (with error feedback) and a live preview of matching items; the right side
 * is a built-in reference that inserts snippets on click.
 */
public class FilterEditorScreen extends Screen {

    /**
     * Used both as the editor's character limit and as the length check in validate, which
     * measures the normalized text.
     */
    public static final int MAX_LENGTH = 4000;

    /**
     * Side of one preview slot in pixels; it also sets the grid column count, the hover-to-index
     * mapping and the grid scroll step.
     */
    private static final int CELL = 18;

    @Nullable private final Screen parent;
    /**
     * Null in expression mode; when set, save sends the value to the server for this hand and the
     * heading shows that item's name.
     */
    @Nullable private final InteractionHand hand;
    /**
     * When set, save passes the value here and sends nothing, even though a hand may also be set.
     */
    @Nullable private final Consumer<String> onSave;
    private String expression;
    @Nullable private MultiLineEditBox editor;
    @Nullable private ThemedButton saveButton;

    private record RefEntry(Component title, Component detail, String insert) {}

    /**
     * Cleared at the start of each render and filled while the reference list is drawn, so only
     * entries visible on screen can be clicked.
     */
    private final List<Hit> hits = new ArrayList<>();
    private final List<RefEntry> reference = new ArrayList<>();

    @Nullable private String error;
    /**
     * -1 means the parser gave no position, so no error snippet is drawn.
     */
    private int errorPosition = -1;
    private final FilterPreview preview = new FilterPreview();
    /**
     * Ticks left until the preview is rebuilt; 0 means idle. Each edit sets it to 6, so fast
     * typing keeps pushing the rebuild back until about six ticks after the last change.
     */
    private int previewDelay;

    /**
     * Pixel offsets that mouseScrolled only bounds at zero; the render methods clamp the upper end
     * against the current content height.
     */
    private double gridScroll;
    private double refScroll;

    /**
     * Computed in init and read by rendering and input handlers; they stay zero until init has
     * run.
     */
    private int px, py, pw, ph;
    private int leftW, refX, refW;
    private int gridTop, gridBottom;

    public FilterEditorScreen(InteractionHand hand) {
        this(null, hand, readHand(hand), null);
    }

    private FilterEditorScreen(@Nullable Screen parent, @Nullable InteractionHand hand,
                               String initial, @Nullable Consumer<String> onSave) {
        super(Component.translatable("corerpg_quests.gui.filter.title"));
        this.parent = parent;
        this.hand = hand;
        this.onSave = onSave;
        this.expression = initial == null ? "" : initial;
        // Runs before init, when saveButton is still null, so updateSave does nothing here; init
        // calls it again once the button exists.
        validate();
        // Set to 1 so the first tick after opening builds the preview at once.
        this.previewDelay = 1;
    }

    /** Edits a plain expression; {@code onSave} receives the value only when saved. */
    public static FilterEditorScreen forExpression(Screen parent, String initial,
                                                   Consumer<String> onSave) {
        return new FilterEditorScreen(parent, null, initial, onSave);
    }

    private static String readHand(InteractionHand hand) {
        var player = net.minecraft.client.Minecraft.getInstance().player;
        // With no player or no registered filter component, the editor starts empty rather than
        // failing.
        if (player == null || ModRegistry.FILTER_COMPONENT == null) return "";
        String v = player.getItemInHand(hand).get(ModRegistry.FILTER_COMPONENT.get());
        return v == null ? "" : v;
    }

    private static Component t(String key, Object... args) {
        return Component.translatable("corerpg_quests.gui.filter." + key, args);
    }

    @Override
    protected void init() {
        // The panel keeps an 8px margin on each side and is capped at 540x310; on a 400-wide
        // window pw is 384 and px is 8.
        pw = Math.min(width - 16, 540);
        ph = Math.min(height - 16, 310);
        px = (width - pw) / 2;
        py = (height - ph) / 2;

        // The reference column takes 34% of the panel, clamped to 120..190. For pw 540 at px 8:
        // refW 183, refX 357, and leftW = 357 - 8 - 16 = 333.
        refW = Math.max(120, Math.min(190, (int) (pw * 0.34)));
        refX = px + pw - 8 - refW;
        leftW = refX - 8 - (px + 8);

        int editorY = py + 30;
        // One fifth of the panel height, kept between 36 and 64 pixels.
        int editorH = Math.max(36, Math.min(64, ph / 5));
        editor = MultiLineEditBox.builder()
                .setX(px + 8)
                .setY(editorY)
                .setPlaceholder(t("placeholder"))
                .build(font, leftW, editorH, t("expression"));
        editor.setCharacterLimit(MAX_LENGTH);
        // init runs again on resize, so the new box is filled from expression and the text
        // survives; the listener is not attached yet, so this call does not reset the preview
        // delay.
        editor.setValue(expression);
        editor.setValueListener(value -> {
            expression = value;
            validate();
            previewDelay = 6;
        });
        addRenderableWidget(editor);
        setInitialFocus(editor);

        gridTop = editorY + editorH + 40; // below the status line
        gridBottom = py + ph - 42;

        int by = py + ph - 24;
        saveButton = new ThemedButton(px + 8, by, 70, 18, t("save"), b -> save(), 0xFF8FC27A);
        addRenderableWidget(saveButton);
        // Clearing goes through setValue so the listener revalidates and schedules a preview
        // refresh.
        addRenderableWidget(new ThemedButton(px + 82, by, 70, 18, t("clear"), b -> {
            if (editor != null) editor.setValue("");
        }, 0xFFD9534F));
        addRenderableWidget(new ThemedButton(px + pw - 8 - 70, by, 70, 18, t("cancel"),
                b -> onClose(), 0xFF9C8E7E));
        // Gives the new button the enabled state that matches the current error.
        updateSave();

        buildReference();
    }

    /**
     * The first three entries must stay the shorthand forms: renderReference colours indices below
     * 3 differently and draws its separator above index 3.
     */
    private void buildReference() {
        reference.clear();
        reference.add(new RefEntry(Component.literal("minecraft:stone"), t("shorthand.item"), "minecraft:stone"));
        reference.add(new RefEntry(Component.literal("#c:ingots"), t("shorthand.tag"), "#c:ingots"));
        reference.add(new RefEntry(Component.literal("@minecraft"), t("shorthand.mod"), "@minecraft"));
        for (FilterTypes.Type type : FilterTypes.all()) {
            Component detail = Component.literal(type.example());
            if (!type.aliases().isEmpty()) {
                detail = Component.literal(type.example() + "  ").append(
                        t("aliases", String.join(", ", type.aliases())));
            }
            reference.add(new RefEntry(
                    Component.literal(type.signature()), detail, type.example()));
        }
    }

    /**
     * Checks length first and only then parses; blank input leaves error null, so an empty filter
     * can be saved. Every call refreshes the save button.
     */
    private void validate() {
        String trimmed = normalized();
        error = null;
        errorPosition = -1;
        if (trimmed.length() > MAX_LENGTH) {
            error = t("too_long", trimmed.length(), MAX_LENGTH).getString();
        } else if (!trimmed.isBlank()) {
            try { FilterParser.parse(trimmed); }
            catch (FilterException ex) {
                error = ex.getMessage();
                errorPosition = ex.position();
            }
        }
        updateSave();
    }

    // Line breaks (e.g. from a paste) count as spaces; the result is trimmed.
    private String normalized() {
        return expression.replace('\n', ' ').replace('\r', ' ').trim();
    }

    private void updateSave() {
        if (saveButton != null) saveButton.active = error == null;
    }

    /**
     * Does nothing while an error is shown. The callback path returns to the parent without any
     * network call; otherwise the payload's boolean is true only for the main hand.
     */
    private void save() {
        if (error != null) return;
        String value = normalized();
        if (onSave != null) {
            onSave.accept(value);
            minecraft.gui.setScreen(parent);
            return;
        }
        if (hand != null) {
            Services.PLATFORM.sendToServer(new Payloads.SetFilter(hand == InteractionHand.MAIN_HAND, value));
        }
        minecraft.gui.setScreen(parent);
    }

    @Override
    public void tick() {
        // Counts down only while positive, so the refresh runs once when the count reaches zero
        // and then stays idle.
        if (previewDelay > 0 && --previewDelay == 0) refreshPreview();
    }

    /**
     * The expression is parsed again rather than kept from validate; blank or invalid text gives a
     * null filter to the preview. Scroll goes back to the top because the result list has changed.
     */
    private void refreshPreview() {
        String trimmed = normalized();
        ItemFilter parsed = null;
        if (!trimmed.isBlank() && error == null) {
            try { parsed = FilterParser.parse(trimmed); }
            catch (FilterException ignored) {} // error is already shown
        }
        preview.update(parsed, minecraft.player);
        gridScroll = 0;
    }

    /** Inserts a snippet at the caret via the box's own char-typed path, so
     * cursor, selection-replace and overflow guards all behave as for typing.
     * An empty box is simply replaced by the snippet. */
    private void insert(String snippet) {
        if (editor == null) return;
        if (expression.isBlank()) {
            editor.setValue(snippet);
        } else {
            // Both the screen and the box take focus, so further typing goes on in the box after a
            // reference click.
            setFocused(editor);
            editor.setFocused(true);
            for (char c : snippet.toCharArray()) editor.charTyped(new CharacterEvent(c));
        }
        minecraft.getSoundManager().play(
                SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        // Cleared before super draws the background, which rebuilds the clickable reference areas
        // for this frame.
        hits.clear();
        super.extractRenderState(g, mouseX, mouseY, delta);
        // Tooltip for the hovered preview slot.
        ItemStack hovered = hoveredStack(mouseX, mouseY);
        if (!hovered.isEmpty()) g.setTooltipForNextFrame(font, hovered, mouseX, mouseY);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        super.extractBackground(g, mouseX, mouseY, delta);
        // Drawn in the background pass so the widgets appear over the panel.
        Theme.panel(g, px, py, pw, ph, 0xFFE8C15A);

        // When editing a held item, its name is used as the heading.
        Component heading = hand != null && minecraft.player != null
                ? minecraft.player.getItemInHand(hand).getHoverName() : title;
        g.text(font, heading, px + 10, py + 8, 0xFFE8C15A, false);

        g.text(font, t("expression"), px + 8, py + 20, 0xFF9C8E7E, false);
        renderStatus(g);
        renderGrid(g, mouseX, mouseY);
        renderReference(g, mouseX, mouseY);
    }

    /** Validity line — or, when broken, the message plus a caret snippet pointing at the error. */
    private void renderStatus(GuiGraphicsExtractor g) {
        if (editor == null) return;
        int x = px + 8;
        // The status line sits 4px below the editor, and the error snippet a further 11px down,
        // inside the space init leaves above the grid.
        int y = editor.getY() + editor.getHeight() + 4;
        String value = normalized();
        if (value.isBlank()) {
            g.text(font, t("empty"), x, y, 0xFF9C8E7E, false);
        } else if (error == null) {
            g.text(font, Component.literal("✔ ").append(t("valid")), x, y, 0xFF8FC27A, false);
        } else {
            String msg = font.plainSubstrByWidth(t("invalid", error).getString(), leftW);
            g.text(font, msg, x, y, 0xFFD9534F, false);
            // The position may equal the length, meaning the error is at the end of input;
            // anything outside 0..length draws no snippet.
            if (errorPosition >= 0 && errorPosition <= value.length()) {
                renderErrorSnippet(g, value, x, y + 11);
            }
        }
    }

    /** The expression around the error index, with the offending char boxed in red. */
    private void renderErrorSnippet(GuiGraphicsExtractor g, String value, int x, int y) {
        // Shows up to 30 characters on each side of the error. For length 100 and position 50:
        // start 20, end 80, so before is "…" plus chars 20..49, mark is char 50, and after is
        // chars 51..79 plus "…". For position 100 the mark is a space and after is empty, since
        // 101 > end.
        int at = Math.min(errorPosition, value.length());
        int start = Math.max(0, at - 30);
        int end = Math.min(value.length(), at + 30);
        String before = (start > 0 ? "…" : "") + value.substring(start, at);
        String mark = at < value.length() ? value.substring(at, at + 1) : " ";
        String after = at + 1 <= end ? value.substring(Math.min(at + 1, end), end)
                + (end < value.length() ? "…" : "") : "";

        int cx = x;
        g.text(font, before, cx, y, 0xFF9C8E7E, false);
        cx += font.width(before);
        // At least 4px wide so that a space mark still shows a visible red box.
        int mw = Math.max(4, font.width(mark));
        g.fill(cx - 1, y - 1, cx + mw + 1, y + 9, Theme.withAlpha(0xFFD9534F, 0x90));
        g.text(font, mark, cx, y, 0xFFF5E6C8, false);
        cx += mw;
        // The tail is cut to whatever width is left in the left column.
        g.text(font, font.plainSubstrByWidth(after, Math.max(0, px + 8 + leftW - cx)), cx, y,
                0xFF9C8E7E, false);
    }

    private int columns() {
        // Integer division of the inner width by the slot size, at least 1; leftW 333 gives 327 /
        // 18 = 18 columns.
        return Math.max(1, (leftW - 6) / CELL);
    }

    private void renderGrid(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        int x = px + 8;

        // Header: label left, match count right.
        int headY = gridTop - 12;
        g.text(font, t("preview"), x, headY, 0xFFE8C15A, false);
        // Shows the shown/total form only when the preview holds back some matches.
        Component summary = preview.total() > preview.shown().size()
                ? t("matches", preview.total(), preview.shown().size())
                : t("matches_all", preview.total());
        g.text(font, summary, x + leftW - font.width(summary), headY, 0xFF9C8E7E, false);

        g.fill(x, gridTop, x + leftW, gridBottom, 0x40000000);
        Theme.outline(g, x, gridTop, leftW, gridBottom - gridTop, 0x803B2F2B);

        List<ItemStack> shown = preview.shown();
        if (shown.isEmpty()) {
            // Blank or invalid input shows a waiting message, not "no matches".
            Component msg = normalized().isBlank() || error != null
                    ? t("preview_waiting") : t("no_matches");
            List<FormattedCharSequence> lines = font.split(msg, leftW - 16);
            int ly = gridTop + 8;
            for (FormattedCharSequence line : lines) {
                g.text(font, line, x + 8, ly, 0xFF6A5E54, false);
                ly += 10;
            }
            return;
        }

        int cols = columns();
        // Ceiling division: 40 stacks in 18 columns gives 3 rows and a content height of 3 * 18 +
        // 4 = 58.
        int rowsTotal = (shown.size() + cols - 1) / cols;
        int contentH = rowsTotal * CELL + 4;
        int viewH = gridBottom - gridTop;
        // Clamped here because mouseScrolled only bounds at zero; this also pulls the scroll back
        // when the list shrinks.
        gridScroll = Math.max(0, Math.min(gridScroll, Math.max(0, contentH - viewH)));

        // Centres the columns in the inner width; hoveredStack uses the same formula and must stay
        // in step with it.
        int ox = x + 3 + (leftW - 6 - cols * CELL) / 2;
        g.enableScissor(x + 1, gridTop + 1, x + leftW - 1, gridBottom - 1);
        for (int i = 0; i < shown.size(); i++) {
            int sx = ox + (i % cols) * CELL;
            int sy = gridTop + 3 + (i / cols) * CELL - (int) gridScroll;
            // Rows wholly outside the view are skipped, and rows partly outside are trimmed by the
            // scissor.
            if (sy + CELL < gridTop || sy > gridBottom) continue;
            // Hover counts only the visible part of a slot, so a slot cut off by the view edge
            // does not light up outside the box.
            boolean slotHover = mouseX >= sx && mouseX < sx + CELL
                    && mouseY >= Math.max(sy, gridTop) && mouseY < Math.min(sy + CELL, gridBottom);
            g.fill(sx, sy, sx + CELL - 1, sy + CELL - 1,
                    slotHover ? 0x40FFFFFF : 0x18FFFFFF);
            ItemStack stack = shown.get(i);
            g.item(stack, sx + 1, sy + 1);
            g.itemDecorations(font, stack, sx + 1, sy + 1);
        }
        g.disableScissor();

        if (contentH > viewH) {
            // Thumb length is in proportion to the visible share, at least 12px: viewH 100 and
            // contentH 400 give 25, and ty moves over the other 75px by the scroll ratio.
            int thumb = Math.max(12, viewH * viewH / contentH);
            int ty = gridTop + (int) ((viewH - thumb) * (gridScroll / (contentH - viewH)));
            g.fill(x + leftW - 3, gridTop, x + leftW - 1, gridBottom, 0x30FFFFFF);
            g.fill(x + leftW - 3, ty, x + leftW - 1, ty + thumb,
                    Theme.withAlpha(0xFFE8C15A, 0xC0));
        }

        // The note is shown only when the preview reports stacks taken from the inventory.
        int extra = preview.fromInventory();
        if (extra > 0) {
            g.text(font, font.plainSubstrByWidth(t("preview_note").getString(), leftW), x,
                    gridBottom + 3, 0xFF6A5E54, false);
        }
    }

    /** The grid-cell translation of the cursor — maps a hovered slot back to its stack. */
    private ItemStack hoveredStack(int mouseX, int mouseY) {
        // Uses the same origin, 3px inset and scroll as renderGrid, so the cell under the cursor
        // matches the slot that was drawn.
        int x = px + 8;
        if (mouseX < x || mouseX >= x + leftW || mouseY < gridTop || mouseY >= gridBottom) {
            return ItemStack.EMPTY;
        }
        List<ItemStack> shown = preview.shown();
        int cols = columns();
        int ox = x + 3 + (leftW - 6 - cols * CELL) / 2;
        int col = (mouseX - ox) / CELL;
        int row = (int) Math.floor((mouseY - gridTop - 3 + gridScroll) / CELL);
        // The mouseX < ox test is needed because integer division rounds toward zero, so a point
        // just left of the grid would otherwise map to column 0. Empty cells past the last stack
        // give EMPTY.
        if (mouseX < ox || col < 0 || col >= cols || row < 0) return ItemStack.EMPTY;
        int index = row * cols + col;
        return index < shown.size() ? shown.get(index) : ItemStack.EMPTY;
    }

    private void renderReference(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        int top = py + 20;
        int bottom = py + ph - 32;
        g.text(font, t("reference"), refX, top, 0xFFE8C15A, false);
        Component hint = t("click_insert");
        g.text(font, hint, refX + refW - font.width(hint), top, 0xFF6A5E54, false);
        top += 12;

        g.fill(refX, top, refX + refW, bottom, 0x40000000);
        Theme.outline(g, refX, top, refW, bottom - top, 0x803B2F2B);

        int entryH = 22;
        // Fixed 22px rows; scrolling in mouseScrolled moves by exactly one row.
        int contentH = reference.size() * entryH + 4;
        int viewH = bottom - top;
        refScroll = Math.max(0, Math.min(refScroll, Math.max(0, contentH - viewH)));

        g.enableScissor(refX + 1, top + 1, refX + refW - 1, bottom - 1);
        int y = top + 3 - (int) refScroll;
        for (int i = 0; i < reference.size(); i++, y += entryH) {
            RefEntry entry = reference.get(i);
            // Entries wholly outside the box are neither drawn nor made clickable.
            if (y + entryH < top || y > bottom) continue;
            int hy = Math.max(y, top), hb = Math.min(y + entryH, bottom);
            boolean entryHover = mouseX >= refX && mouseX < refX + refW && mouseY >= hy && mouseY < hb;
            if (entryHover) g.fill(refX + 1, y, refX + refW - 1, y + entryH - 1, 0x22FFFFFF);
            // Separator between the shorthand entries and the filter types.
            if (i == 3) g.fill(refX + 4, y - 2, refX + refW - 4, y - 1, 0xFF3B2F2B);
            g.text(font, font.plainSubstrByWidth(entry.title().getString(), refW - 10),
                    refX + 5, y + 1, i < 3 ? 0xFF6FB6E0 : 0xFFE6D8C3, false);
            g.text(font, font.plainSubstrByWidth(entry.detail().getString(), refW - 14),
                    refX + 9, y + 11, 0xFF9C8E7E, false);
            String snippet = entry.insert();
            // The snippet is captured per entry, and the clickable area covers only the visible
            // part of the row, so a click outside the box never triggers a hidden entry.
            if (hb > hy) hits.add(new Hit(refX, hy, refW, hb - hy, () -> insert(snippet)));
        }
        g.disableScissor();

        if (contentH > viewH) {
            int thumb = Math.max(12, viewH * viewH / contentH);
            int ty = top + (int) ((viewH - thumb) * (refScroll / (contentH - viewH)));
            g.fill(refX + refW - 3, top, refX + refW - 1, bottom, 0x30FFFFFF);
            g.fill(refX + refW - 3, ty, refX + refW - 1, ty + thumb,
                    Theme.withAlpha(0xFFE8C15A, 0xC0));
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean doubled) {
        double mouseX = click.x();
        double mouseY = click.y();
        int button = InputCompat.button(click.button());
        // Widgets get the click first, so buttons and the editor win over reference areas drawn
        // beneath them.
        if (super.mouseClicked(click, doubled)) return true;
        if (button == 0) {
            // Runs over a copy, so the list may change during an action without disturbing the
            // loop; only the first matching area acts.
            for (Hit hit : List.copyOf(hits)) {
                if (hit.contains(mouseX, mouseY)) {
                    hit.action().run();
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // The bounds match the reference box, which runs from py + 32 down to py + ph - 32 in
        // renderReference.
        if (mouseX >= refX && mouseX < refX + refW
                && mouseY >= py + 32 && mouseY < py + ph - 32) {
            refScroll = Math.max(0, refScroll - scrollY * 22);
            return true;
        }
        if (mouseX >= px + 8 && mouseX < px + 8 + leftW
                && mouseY >= gridTop && mouseY < gridBottom) {
            gridScroll = Math.max(0, gridScroll - scrollY * CELL);
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean keyPressed(KeyEvent input) {
        int key = input.key();
        // Ctrl+Enter saves.
        if ((key == 40 || key == 88) && Minecraft.getInstance().hasControlDown()) {
            save();
            return true;
        }
        return super.keyPressed(input);
    }

    @Override
    public void onClose() {
        // Goes back to the parent without saving, so unsaved edits are dropped.
        minecraft.gui.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while this screen is open.
        return false;
    }
}
