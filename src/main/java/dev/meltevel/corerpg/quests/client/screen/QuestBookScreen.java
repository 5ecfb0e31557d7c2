/*
 * Draws and drives the quest book as one Screen: a sidebar of chapters grouped under collapsible
 * headers, a top bar with chapter title, search box and icon buttons, a CanvasView for the chapter
 * map, and a modal QuestPanel and ContextMenu layered above. All mouse and key input arrives here
 * and goes to the topmost layer first: menu, then panel, then search, buttons, sidebar and canvas.
 * The screen reads the book from ClientQuests on every call and checks its version each tick; when
 * it changes, refresh swaps held chapter and quest objects for the current ones and reruns the
 * search. Editor actions are sent through EditorActions and payloads, and their results come back
 * through that same refresh.
 */
package dev.meltevel.corerpg.quests.client.screen;

import com.google.gson.JsonObject;

import dev.meltevel.corerpg.quests.book.Chapter;
import dev.meltevel.corerpg.quests.book.ChapterGroup;
import dev.meltevel.corerpg.quests.book.ObjectKind;
import dev.meltevel.corerpg.quests.book.Quest;
import dev.meltevel.corerpg.quests.book.QuestBook;
import dev.meltevel.corerpg.quests.book.QuestObject;
import dev.meltevel.corerpg.quests.client.ClientQuests;
import dev.meltevel.corerpg.quests.client.InputCompat;
import dev.meltevel.corerpg.quests.client.KeyBinds;
import dev.meltevel.corerpg.quests.client.render.GuiIcons;
import dev.meltevel.corerpg.quests.client.render.IconRenderer;
import dev.meltevel.corerpg.quests.client.render.Theme;
import dev.meltevel.corerpg.quests.client.screen.editor.PropertyEditorScreen;
import dev.meltevel.corerpg.quests.client.screen.editor.RewardTablesScreen;
import dev.meltevel.corerpg.quests.config.CoreConfig;
import dev.meltevel.corerpg.quests.network.Payloads;
import dev.meltevel.corerpg.quests.platform.Services;
import dev.meltevel.corerpg.quests.progress.QuestLogic;
import dev.meltevel.corerpg.quests.util.TextUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;

import org.jetbrains.annotations.Nullable;

/**
 * The quest book screen: canvas, quest panel and context menus on one Screen,
 * which routes all input.
 *
 * <p>Layout: left sidebar (book title, progress, chapter list grouped by chapter
 * group), top bar with the chapter title, search and icon buttons, and the canvas
 * filling the rest. In the editor a bottom-left strip holds the create/settings
 * actions and a status bar runs along the bottom.
 */
public class QuestBookScreen extends Screen {

    /** Groups whose collapse state was toggled this session. */
    private static final Set<String> COLLAPSED = new HashSet<>();

    /**
     * Height of the top bar and the canvas's top edge. It also splits the buttons list: buttons
     * with y below it are drawn by renderTopBar, the rest by renderSidebar.
     */
    private static final int TOP = 24;
    /**
     * Pixel height of every sidebar row, group header or chapter. renderSidebar and clickSidebar
     * both step y by this amount, so the two must change together. Scrolling also moves by two
     * rows per notch.
     */
    private static final int ROW = 16;

    /**
     * The canvas calls back into this screen for geometry (canvasLeft and the others) and for the
     * selected chapter, so it can be built before init has run.
     */
    final CanvasView canvas = new CanvasView(this);
    /**
     * The open quest panel. While it is set, mouse input goes to it first and the canvas, sidebar
     * and top bar get no hover.
     */
    @Nullable QuestPanel panel;
    /**
     * The open context menu. It takes every click and scroll ahead of the panel and is cleared by
     * any click that it consumes or that lands outside it.
     */
    @Nullable ContextMenu menu;

    /**
     * Null when no chapter is shown to the player, for example an empty book or every chapter
     * hidden.
     */
    @Nullable private Chapter chapter;
    private int sidebarWidth;
    private double sidebarScroll;
    private double sidebarMaxScroll;
    /**
     * Book version this screen last synced to. tick compares it with ClientQuests.version() to
     * decide when to call refresh.
     */
    private int lastVersion = -1;

    private EditBox search;
    /**
     * Rebuilt by updateSearch on each edit of the search text. It holds at most 12 quests, in book
     * order.
     */
    private final List<Quest> searchResults = new ArrayList<>();

    /**
     * Rebuilt from scratch by rebuildButtons whenever layout, edit mode or chapter state changes.
     * Positions are absolute screen coordinates.
     */
    private final List<IconButton> buttons = new ArrayList<>();
    /**
     * Id passed to open. It is used once by the first init, then cleared.
     */
    private String pendingFocus;

    /** Tooltip lines for this frame, drawn by the screen itself on a higher
     * stratum so they sit above the canvas. */
    @Nullable private List<Component> tooltip;

    /**
     * init runs again on resize and on return from child screens. This flag limits the initial
     * chapter and focus selection to the first call.
     */
    private boolean initialized;

    /**
     * Private so that every opening goes through open and its readiness checks.
     */
    private QuestBookScreen(String focus) {
        super(Component.translatable("corerpg_quests.book"));
        this.pendingFocus = focus;
    }

    // ---- open ----

    public static void open(String focus) {
        // Refuses to open until the client has a book and is ready, and tells the player why in
        // the overlay message.
        Minecraft mc = Minecraft.getInstance();
        QuestBook book = ClientQuests.book();
        if (book == null || !ClientQuests.ready()) {
            if (mc.player != null) {
                mc.gui.hud.setOverlayMessage(
                        Component.translatable("corerpg_quests.gui.not_ready").withStyle(ChatFormatting.RED), false);
            }
            return;
        }
        // disableGui blocks only players who cannot edit. Editors can always open the book.
        if (book.disableGui && !ClientQuests.canEdit()) {
            if (mc.player != null) {
                mc.gui.hud.setOverlayMessage(Component.translatable("corerpg_quests.gui.disabled"), false);
            }
            return;
        }
        // A null focus becomes "" because init calls isEmpty on it.
        mc.gui.setScreen(new QuestBookScreen(focus == null ? "" : focus));
    }

    // ---- state accessors (canvas/panels talk back through these) ----

    public Minecraft mc() { return minecraft; }
    /**
     * Falls back to a new empty QuestBook, so callers never need a null check. Each call fetches
     * the current book, so references should not be kept across refreshes.
     */
    public QuestBook book() { QuestBook b = ClientQuests.book(); return b != null ? b : new QuestBook(); }
    public QuestLogic logic() { return ClientQuests.logic(); }
    public boolean editing() { return ClientQuests.editing(); }
    @Nullable public Chapter chapter() { return chapter; }

    // ---- viewport geometry ----

    int canvasLeft() { return sidebarWidth; }
    int canvasTop() { return TOP; }
    int canvasRight() { return width; }
    /**
     * In the editor the canvas stops 12 px short of the bottom to make room for the status bar
     * drawn at height - 12.
     */
    int canvasBottom() { return editing() ? height - 12 : height; }

    // ---- lifecycle ----

    @Override
    protected void init() {
        // Sidebar width is one fifth of the screen, clamped to 110..170. For example, width 640
        // gives 128, width 1000 gives 200 and clamps to 170, and width 400 gives 80 and rises to
        // 110.
        sidebarWidth = Math.max(110, Math.min(170, width / 5));

        // Created again on every init. The x given here is only provisional, because
        // rebuildButtons moves the box to sit left of the last top-bar button.
        search = new EditBox(font, width - 150, 8, 96, 10, Component.translatable("corerpg_quests.gui.search"));
        search.setBordered(false);
        search.setHint(Component.translatable("corerpg_quests.gui.search").withStyle(ChatFormatting.DARK_GRAY));
        // Every text change reruns the search, so searchResults always match the box's current
        // value.
        search.setResponder(this::updateSearch);
        search.setMaxLength(64);
        addWidget(search);

        if (!initialized) {
            initialized = true;
            lastVersion = ClientQuests.version();
            if (!pendingFocus.isEmpty()) {
                focus(pendingFocus);
                pendingFocus = "";
            } else {
                // The remembered chapter is used only if the config allows it and the chapter
                // still exists and is shown. Otherwise the first shown chapter is selected, which
                // may be null.
                Chapter last = CoreConfig.CLIENT.rememberChapter.get()
                        ? book().chapter(ClientQuests.lastChapter()) : null;
                selectChapter(last != null && isChapterShown(last) ? last : firstChapter());
            }
        } else {
            // Re-init (resize or returning from a child screen) keeps the current view.
            canvas.clampView();
        }
        // The panel positions itself from the screen size, so it must lay out again after a
        // resize.
        if (panel != null) {
            panel.layout();
        }
        // Must run after search is assigned, because rebuildButtons repositions the search box.
        rebuildButtons();
    }

    /** Focuses a quest or chapter by id. */
    public void focus(String id) {
        // A quest id selects its chapter, centres the canvas on it and opens its panel. A chapter
        // id only selects the chapter. Any other id, including "", falls back to the first shown
        // chapter.
        QuestObject object = book().get(id);
        if (object instanceof Quest quest) {
            selectChapter(quest.chapter());
            // The order matters: selectChapter resets the canvas and closes the panel, so centring
            // and opening have to come after it.
            canvas.centerOn(quest.x, quest.y);
            openQuest(quest);
        } else if (object instanceof Chapter c) {
            selectChapter(c);
        } else {
            selectChapter(firstChapter());
        }
    }

    @Nullable
    private Chapter firstChapter() {
        // Returns the first chapter in book order that isChapterShown accepts, or null if none is.
        for (Chapter c : book().chapters) {
            if (isChapterShown(c)) return c;
        }
        return null;
    }

    /** Chapter visibility for the sidebar/canvas. Editing shows everything. */
    boolean isChapterShown(Chapter c) {
        if (editing()) return true;
        QuestLogic logic = logic();
        if (!logic.isChapterVisible(c)) return false;
        // A completed chapter is hidden only when the client config says so and the player has no
        // unclaimed rewards there. This keeps chapters with pending rewards reachable.
        if (!CoreConfig.CLIENT.showCompletedChapters.get()
                && logic.isChapterComplete(c) && !logic.hasUnclaimedRewards(c, ClientQuests.self())) return false;
        return true;
    }

    /**
     * Switching chapters always resets the canvas view and closes any panel, and remembers the id
     * for the next opening. The button rebuild is skipped while search is still null, because
     * rebuildButtons dereferences it.
     */
    public void selectChapter(@Nullable Chapter c) {
        this.chapter = c;
        canvas.reset(c);
        if (c != null) ClientQuests.setLastChapter(c.id());
        closePanel();
        if (search != null) rebuildButtons();
    }

    public void openQuest(Quest quest) {
        // Changing chapter clears the panel, so the new panel must be created after that switch.
        if (quest.chapter() != chapter) selectChapter(quest.chapter());
        panel = new QuestPanel(this, quest);
        panel.layout();
    }

    /**
     * Only drops the reference; the panel needs no teardown.
     */
    public void closePanel() {
        panel = null;
    }

    // ---- tick / refresh ----

    private void refresh() {
        // Called by tick whenever the book version moves. It swaps stale objects for the current
        // ones looked up by id, instead of rebuilding the view.
        lastVersion = ClientQuests.version();
        QuestBook book = book();

        if (chapter != null) {
            // The held chapter may be an outdated instance. If its id is gone or now hidden, the
            // screen falls back to the first shown chapter; otherwise it rebinds, which keeps the
            // camera where it was.
            Chapter fresh = book.chapter(chapter.id());
            if (fresh == null || !isChapterShown(fresh)) {
                selectChapter(firstChapter());
            } else {
                chapter = fresh;
                canvas.rebind(fresh);
            }
        } else if (firstChapter() != null) {
            // Covers a book that had no shown chapters before this sync but has one now.
            selectChapter(firstChapter());
        }

        if (panel != null) {
            // An open panel follows its quest by id, and closes if that quest was deleted.
            Quest fresh = book.quest(panel.quest().id());
            if (fresh == null) panel = null;
            else panel.rebind(fresh);
        }

        // A just-created object takes focus; the server reports its id.
        String created = ClientQuests.takeLastCreated();
        if (created != null && EditorActions.hasPendingFocus()) {
            String hint = EditorActions.takePendingFocus();
            QuestObject object = book.get(created);
            if (object != null) onCreated(hint, object);
        }

        // Search results are recomputed against the new book, since titles, visibility or quests
        // may have changed.
        updateSearch(search == null ? "" : search.getValue());
        rebuildButtons();
    }

    /**
     * The hint comes from focusNextCreated. For example, newChapter uses "select", so a new
     * chapter is just selected. newGroup uses "edit", and a group is neither Chapter nor Quest, so
     * it lands in the default branch and opens PropertyEditorScreen.
     */
    private void onCreated(String hint, QuestObject created) {
        switch (created) {
            case Chapter c -> selectChapter(c);
            case Quest q -> {
                openQuest(q);
                if (hint.equals("edit")) minecraft.gui.setScreen(new PropertyEditorScreen(this, q));
            }
            default -> {
                // Other objects have nothing to select; only the editor opens.
                if (hint.equals("edit")) minecraft.gui.setScreen(new PropertyEditorScreen(this, created));
            }
        }
    }

    @Override
    public void tick() {
        // Closes the book as soon as the client stops being ready, for example after the quest
        // data is cleared.
        if (!ClientQuests.ready()) {
            onClose();
            return;
        }
        // Comparing versions keeps refresh from running on every tick.
        if (ClientQuests.version() != lastVersion) refresh();
    }

    // ---- buttons ----

    void rebuildButtons() {
        // Top-bar buttons go right to left in 18 px steps from width - 20. With width 640 and an
        // editor, close sits at 620, the edit toggle at 602, team at 584, and so on. Each optional
        // button shifts everything after it, search box included, 18 px further left.
        buttons.clear();
        int x = width - 20;
        int y = 4;
        // Top bar icon buttons, laid out right to left.
        buttons.add(new IconButton(x, y, 16, "close", Component.translatable("gui.done"), 0xFF9C8E7E, this::onClose));
        x -= 18;
        if (ClientQuests.canEdit()) {
            boolean editing = editing();
            // Icon, tooltip and colour reflect edit mode when the buttons are built. The lambda
            // reads editing() at click time and asks the server for the opposite mode.
            buttons.add(new IconButton(x, y, 16, editing ? "eye" : "edit",
                    Component.translatable(editing ? "corerpg_quests.gui.stop_editing" : "corerpg_quests.gui.start_editing"),
                    editing ? 0xFFE8C15A : 0xFF9C8E7E,
                    () -> Services.PLATFORM.sendToServer(new Payloads.SetEditMode(!editing()))));
            x -= 18;
        }
        buttons.add(new IconButton(x, y, 16, "team", Component.translatable("corerpg_quests.gui.team"), 0xFF9C8E7E,
                () -> minecraft.gui.setScreen(new TeamScreen(this))));
        x -= 18;
        // Claim-all appears only while the current chapter has rewards the player has not claimed.
        // The chapter id is captured so the payload names the chapter shown when the buttons were
        // built.
        if (chapter != null && logic().hasUnclaimedRewards(chapter, ClientQuests.self())) {
            String id = chapter.id();
            buttons.add(new IconButton(x, y, 16, "claim_all",
                    Component.translatable("corerpg_quests.gui.claim_all_chapter"), 0xFFE8C15A,
                    () -> Services.PLATFORM.sendToServer(new Payloads.ClaimAll(id))));
            x -= 18;
        }
        if (!book().emergencyItems.isEmpty()) {
            buttons.add(new IconButton(x, y, 16, "gift", Component.translatable("corerpg_quests.gui.emergency_items"),
                    0xFF9C8E7E, () -> Services.PLATFORM.sendToServer(new Payloads.EmergencyItems())));
            x -= 18;
        }
        buttons.add(new IconButton(x, y, 16, "recenter", Component.translatable("corerpg_quests.gui.recenter"),
                0xFF9C8E7E, () -> canvas.reset(chapter)));
        x -= 18;
        // After the last button x is 18 px left of it. Putting the 96-wide box 100 px further left
        // leaves a gap before that button. renderTopBar and searchListX both read this position.
        search.setX(x - 100);
        search.setY(8);

        // Editor action strip, bottom-left of the sidebar.
        if (editing()) {
            // The editor strip sits at height - 26, under the divider at height - 30 where the
            // sidebar list ends. Its y is at least TOP, so renderSidebar draws it.
            int bx = 6, by = height - 26;
            buttons.add(new IconButton(bx, by, 16, "add", Component.translatable("corerpg_quests.gui.new_chapter"),
                    0xFFE8743B, this::newChapter));
            buttons.add(new IconButton(bx + 20, by, 16, "group", Component.translatable("corerpg_quests.gui.new_group"),
                    0xFFE8743B, this::newGroup));
            buttons.add(new IconButton(bx + 40, by, 16, "table",
                    Component.translatable("corerpg_quests.gui.reward_tables"), 0xFFE8743B,
                    () -> minecraft.gui.setScreen(new RewardTablesScreen(this))));
            buttons.add(new IconButton(bx + 60, by, 16, "settings",
                    Component.translatable("corerpg_quests.gui.book_settings"), 0xFFE8743B,
                    () -> minecraft.gui.setScreen(new PropertyEditorScreen(this, book()))));
        }
    }

    /**
     * The pending focus hint is registered before the create request, so it is already waiting
     * when refresh later sees the new id.
     */
    private void newChapter() {
        JsonObject data = new JsonObject();
        data.addProperty("title", "New Chapter");
        // Select the new chapter once the server reports it.
        EditorActions.focusNextCreated("select");
        EditorActions.create(ObjectKind.CHAPTER, "", data);
    }

    private void newGroup() {
        JsonObject data = new JsonObject();
        data.addProperty("title", "New Group");
        EditorActions.focusNextCreated("edit");
        EditorActions.create(ObjectKind.GROUP, "", data);
    }

    // ---- search (outside the editor only quests the player can see) ----

    private void updateSearch(String text) {
        searchResults.clear();
        // Queries shorter than two characters after trimming give no results. Matching is
        // case-insensitive over the plain title plus the quest id, so typing part of an id also
        // finds a quest.
        String q = text.trim().toLowerCase(Locale.ROOT);
        if (q.length() < 2) return;
        QuestLogic logic = logic();
        for (Quest quest : book().allQuests()) {
            // Outside the editor, quests the player cannot see, quests in hidden chapters and
            // quests whose text is hidden are skipped, so search cannot reveal them.
            if (!editing() && (!logic.isVisible(quest) || !isChapterShown(quest.chapter())
                    || logic.isTextHidden(quest))) continue;
            String hay = TextUtil.plain(quest.displayTitle().getString()).toLowerCase(Locale.ROOT)
                    + " " + quest.id();
            if (!hay.contains(q)) continue;
            searchResults.add(quest);
            // Stops at 12 matches; the overlay is sized for that many rows.
            if (searchResults.size() >= 12) break;
        }
    }

    /**
     * The 200-wide result list starts at the search icon but is pulled left so it ends at least 4
     * px from the right edge. With width 640 and search at x 448 this is min(432, 436) = 432.
     */
    private int searchListX() { return Math.min(search.getX() - 16, width - 204); }

    // ---- render ----

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        g.fillGradient(0, 0, width, height, 0xFF141012, 0xFF0A0708);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        // Cleared at the start of each frame. Hovered elements set it through setTooltip while
        // they draw, and it is shown at the end.
        tooltip = null;
        extractBackground(g, mouseX, mouseY, partialTick);

        // While a panel or menu is open, the layers beneath get the mouse at -1000, so nothing
        // under the overlay shows hover or sets a tooltip.
        boolean blocked = panel != null || menu != null;
        int mx = blocked ? -1000 : mouseX;
        int my = blocked ? -1000 : mouseY;

        canvas.render(g, mx, my, partialTick);
        renderSidebar(g, mx, my);
        renderTopBar(g, mx, my);
        if (editing()) renderStatusBar(g);

        if (panel != null) {
            // Dim the rest, then draw the panel on a higher stratum.
            g.pose().pushMatrix();
            // The panel goes on its own stratum so the dimming fill and the panel cover everything
            // the canvas drew.
            g.nextStratum();
            g.fill(0, 0, width, height, 0x90000000);
            // An open menu also hides the mouse from the panel, so only the menu shows hover.
            panel.render(g, menu == null ? mouseX : -1000, menu == null ? mouseY : -1000, partialTick);
            g.pose().popMatrix();
        }
        if (menu != null) {
            menu.extractRenderState(g, font, mouseX, mouseY, width, height);
        }

        // Tooltip last and on top, unless a menu is open.
        if (tooltip != null && menu == null) {
            g.pose().pushMatrix();
            g.nextStratum();
            g.setComponentTooltipForNextFrame(font, tooltip, mouseX, mouseY);
            g.pose().popMatrix();
        }
    }

    /** Sets the tooltip drawn above the whole book this frame. */
    void setTooltip(List<Component> lines) { tooltip = lines; }

    private void renderTopBar(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        g.fill(sidebarWidth, 0, width, TOP, 0xE6151012);
        g.fill(sidebarWidth, TOP - 1, width, TOP, 0xFF3B2F2B);

        // The title must end 22 px before the search box, leaving room for the search icon and its
        // background.
        int titleRight = search.getX() - 22;
        if (chapter != null) {
            IconRenderer.render(g, chapter.displayIcon(), sidebarWidth + 6, 4, 16);
            Component title = Theme.display(chapter.displayTitle());
            // With a subtitle, the title and the first subtitle line share the bar on two lines.
            // Without one, the title is drawn lower, at y 8.
            if (!chapter.subtitle.isEmpty() && !TextUtil.isBlank(chapter.subtitle)) {
                Theme.drawFitted(g, font, title, sidebarWidth + 26, 3, titleRight - sidebarWidth - 28,
                        0xFFF5E6C8);
                String sub = font.plainSubstrByWidth(TextUtil.plain(chapter.subtitle.getFirst()),
                        titleRight - sidebarWidth - 28);
                g.text(font, sub, sidebarWidth + 26, 13, 0xFF9C8E7E, false);
            } else {
                Theme.drawFitted(g, font, title, sidebarWidth + 26, 8, titleRight - sidebarWidth - 28,
                        0xFFF5E6C8);
            }
        } else {
            g.text(font, Component.translatable(editing()
                            ? "corerpg_quests.gui.no_chapters_edit" : "corerpg_quests.gui.no_chapters"),
                    sidebarWidth + 8, 8, 0xFF9C8E7E, false);
        }

        // Search with icon on the left.
        int sx = search.getX() - 14;
        // The background and outline start 16 px left of the box so they take in the search icon
        // drawn at search.getX() - 14.
        g.fill(sx - 2, 5, search.getX() + search.getWidth() + 2, 19, 0x80000000);
        Theme.outline(g, sx - 2, 5, search.getWidth() + 18, 14, search.isFocused() ? 0xFFE8743B : 0xFF3B2F2B);
        GuiIcons.draw(g, "search", sx, 7, 10, 0xFF9C8E7E);
        search.extractRenderState(g, mouseX, mouseY, 0);

        for (IconButton b : buttons) {
            // Only top-bar buttons are drawn here; the editor strip is drawn by renderSidebar.
            if (b.y < TOP) drawButton(g, b, mouseX, mouseY);
        }

        // Search results overlay.
        if (!searchResults.isEmpty() && search.isFocused()) {
            // The list overlaps the top bar's bottom edge by 3 px. Each result takes 14 px plus 4
            // px of padding, so three results give a height of 46.
            int rx = searchListX(), rw = 200, ry = TOP - 3;
            int rh = searchResults.size() * 14 + 4;
            // Above the canvas, so its contents don't paint over the results.
            g.pose().pushMatrix();
            g.nextStratum();
            Theme.panel(g, rx, ry, rw, rh, 0xFFE8743B);
            int y = ry + 2;
            for (Quest q : searchResults) {
                // Rows start at ry + 2, which is TOP - 1. mouseClicked uses the same value, so
                // hover and click agree on which row is hit.
                boolean hover = mouseX >= rx && mouseX < rx + rw && mouseY >= y && mouseY < y + 14;
                if (hover) g.fill(rx + 1, y, rx + rw - 1, y + 14, 0x40E8743B);
                IconRenderer.render(g, q.displayIcon(), rx + 4, y + 2, 10);
                g.text(font, font.plainSubstrByWidth(q.displayTitle().getString(), rw - 80),
                        rx + 18, y + 3, 0xFFE6D8C3, false);
                // Chapter name, trimmed by pixel width and right-aligned.
                String ch = font.plainSubstrByWidth(
                        TextUtil.plain(q.chapter().displayTitle().getString()), 56);
                // The chapter name is cut to 56 px and right-aligned 4 px from the list's edge.
                // The title is cut to rw - 80 so the two do not overlap.
                g.text(font, ch, rx + rw - 4 - font.width(ch), y + 3, 0xFF6A5E54, false);
                y += 14;
            }
            g.pose().popMatrix();
        }
    }

    /**
     * Square hit box. The range includes x and y and excludes x + size and y + size, so
     * neighbouring buttons 18 px apart never both match.
     */
    record IconButton(int x, int y, int size, String icon, Component tooltip, int color, Runnable action) {
        boolean hit(double mx, double my) {
            return mx >= x && mx < x + size && my >= y && my < y + size;
        }
    }

    private void drawButton(GuiGraphicsExtractor g, IconButton b, int mouseX, int mouseY) {
        boolean hover = b.hit(mouseX, mouseY);
        if (hover) {
            g.fill(b.x - 1, b.y - 1, b.x + b.size + 1, b.y + b.size + 1, 0x40E8743B);
            // A hovered button sets this frame's tooltip, replacing any that was set earlier.
            setTooltip(List.of(b.tooltip));
        }
        GuiIcons.draw(g, b.icon, b.x, b.y, b.size, hover ? 0xFFF5E6C8 : b.color);
    }

    private int listBottom() {
        // The chapter list ends 30 px above the bottom in the editor, to make room for the action
        // strip and its divider; otherwise it ends 4 px above.
        return editing() ? height - 30 : height - 4;
    }

    private void renderSidebar(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        g.fill(0, 0, sidebarWidth, height, 0xF2141012);
        g.fill(sidebarWidth - 1, 0, sidebarWidth, height, 0xFF3B2F2B);

        // Book title + progress.
        QuestBook book = book();
        QuestLogic logic = logic();
        IconRenderer.render(g, book.displayIcon(), 6, 4, 16);
        Theme.drawFitted(g, font, Theme.display(book.displayTitle()), 26, 4, sidebarWidth - 30, 0xFFE8C15A);
        Theme.bar(g, 26, 15, sidebarWidth - 32, 3, logic.bookFraction(), 0xFFE8C15A);
        g.fill(0, TOP - 1, sidebarWidth, TOP, 0xFF3B2F2B);

        int listBottom = listBottom();
        // Clips chapter rows to the list area, so scrolled rows do not paint over the title block
        // or the editor strip.
        g.enableScissor(0, TOP, sidebarWidth - 1, listBottom);
        // Clamped with the maximum from the previous frame, because this frame's maximum is only
        // known after the rows are laid out below.
        sidebarScroll = Math.max(0, Math.min(sidebarScroll, sidebarMaxScroll));
        int y = TOP + 3 - (int) sidebarScroll;

        // The null group holds ungrouped chapters, which are drawn without a header.
        for (var entry : book.chaptersByGroup().entrySet()) {
            ChapterGroup group = entry.getKey();
            List<Chapter> shown = shownChapters(entry.getValue());
            if (group != null) {
                // Group header: chevron + label.
                if (shown.isEmpty() && !editing()) continue;
                boolean collapsed = isCollapsed(group);
                // Hover also requires the row to be inside the clipped list area, so rows scrolled
                // out of sight do not highlight.
                boolean hover = mouseX < sidebarWidth && mouseY >= y && mouseY < y + ROW && mouseY >= TOP && mouseY < listBottom;
                g.text(font, collapsed ? "\u25B8" : "\u25BE", 5, y + 4, 0xFF6A5E54, false);
                Theme.drawFitted(g, font,
                        Theme.display(Component.literal(TextUtil.plain(group.displayTitle().getString()))),
                        14, y + 4, sidebarWidth - 20, hover ? 0xFFF5E6C8 : 0xFF9C8E7E);
                y += ROW;
                if (collapsed) continue;
            }
            for (Chapter c : shown) {
                renderChapterRow(g, c, logic, y, mouseX, mouseY, listBottom);
                y += ROW;
            }
        }

        g.disableScissor();
        // Adding back the scroll gives the unscrolled content height, including the 3 px top
        // padding. For example, two headers and five rows give 7 × 16 + 3 = 115.
        int contentHeight = y + (int) sidebarScroll - TOP;
        int view = listBottom - TOP;
        sidebarMaxScroll = Math.max(0, contentHeight - view);
        if (contentHeight > view) {
            sidebarScroll = Math.min(sidebarScroll, contentHeight - view);
            // The thumb is proportional to the visible share, with a minimum of 12 px. A 200 px
            // view over 400 px of content gives a 100 px thumb.
            int barH = Math.max(12, view * view / contentHeight);
            // Math.max(1, ...) guards the division, although this branch only runs when the
            // content is taller than the view.
            int barY = TOP + (int) ((view - barH) * (sidebarScroll / Math.max(1, contentHeight - view)));
            g.fill(sidebarWidth - 3, barY, sidebarWidth - 1, barY + barH, 0xFF3B2F2B);
        } else {
            // When everything fits, any leftover scroll is reset so the list snaps back to the
            // top.
            sidebarScroll = 0;
        }

        // The editor strip buttons come from this.buttons (see rebuildButtons);
        // only the divider is drawn here.
        if (editing()) g.fill(0, height - 30, sidebarWidth - 1, height - 29, 0xFF3B2F2B);

        // Drawn after the scissor is disabled, because the strip sits below listBottom.
        for (IconButton b : buttons) if (b.y >= TOP) drawButton(g, b, mouseX, mouseY);
    }

    private List<Chapter> shownChapters(List<Chapter> chapters) {
        List<Chapter> shown = new ArrayList<>();
        for (Chapter c : chapters) if (isChapterShown(c)) shown.add(c);
        return shown;
    }

    private void renderChapterRow(GuiGraphicsExtractor g, Chapter c, QuestLogic logic, int y,
                                  int mouseX, int mouseY, int listBottom) {
        // Identity comparison works because refresh swaps chapter for the current instance on
        // every sync.
        boolean selected = c == chapter;
        boolean hover = mouseX < sidebarWidth - 1 && mouseY >= y && mouseY < y + ROW
                && mouseY >= TOP && mouseY < listBottom;
        if (selected) {
            g.fill(0, y, sidebarWidth - 1, y + ROW, 0x50E8743B);
            g.fill(0, y, 2, y + ROW, 0xFFE8743B);
        } else if (hover) {
            g.fill(0, y, sidebarWidth - 1, y + ROW, 0x25FFFFFF);
        }
        IconRenderer.render(g, c.displayIcon(), 6, y + 2, 12);

        boolean complete = logic.isChapterComplete(c);
        boolean claimable = logic.hasUnclaimedRewards(c, ClientQuests.self());
        // Only in the editor are chapters that players cannot see greyed out, since outside it
        // such chapters are never listed.
        boolean hiddenForPlayers = editing() && !logic.isChapterVisible(c);
        int textColor = hiddenForPlayers ? 0xFF6A5E54
                : complete ? 0xFF8FC27A : selected ? 0xFFF5E6C8 : 0xFFE6D8C3;
        int right = sidebarWidth - 6;
        // Only one indicator is shown, by priority: unclaimed rewards first, then completion, then
        // a percentage. right shrinks by the indicator's width so the title does not run under it.
        if (claimable) {
            GuiIcons.draw(g, "exclamation", right - 9, y + 3, 9, 0xFFE8C15A);
            right -= 11;
        } else if (complete) {
            GuiIcons.draw(g, "check", right - 9, y + 3, 9, 0xFF8FC27A);
            right -= 11;
        } else {
            // The value is floored, so 0.666 shows as 66% and a nearly finished chapter never
            // rounds up to 100%.
            String pct = (int) Math.floor(logic.chapterFraction(c) * 100) + "%";
            g.text(font, pct, right - font.width(pct), y + 4, 0xFF6A5E54, false);
            right -= font.width(pct) + 3;
        }
        // Title text starts at x 22, so its width budget is right - 22.
        g.text(font, font.plainSubstrByWidth(c.displayTitle().getString(), right - 22), 22, y + 4, textColor, false);
    }

    private void renderStatusBar(GuiGraphicsExtractor g) {
        // Uses the same 12 px strip that canvasBottom keeps free.
        int y = height - 12;
        g.fill(sidebarWidth, y, width, height, 0xE6201418);
        g.fill(sidebarWidth, y, width, y + 1, 0xFFE8743B);
        String info = canvas.statusText();
        int infoWidth = font.width(info);
        Component hint = Component.translatable("corerpg_quests.gui.editor_hint");
        // The hint is cut to the width left after the right-aligned canvas info and 20 px of
        // margins, so the two never overlap.
        g.text(font, font.substrByWidth(hint, width - sidebarWidth - infoWidth - 20).getString(),
                sidebarWidth + 6, y + 2, 0xFF9C8E7E, false);
        g.text(font, info, width - 6 - infoWidth, y + 2, 0xFFE8C15A, false);
    }

    // ---- group collapse state ----

    /** The group's default collapse state, flipped if the user toggled it this session. */
    private static boolean isCollapsed(ChapterGroup group) {
        // COLLAPSED holds ids the user toggled, not collapsed ids. For a group collapsed by
        // default and not in the set, false != true gives collapsed. After one toggle, true !=
        // true gives expanded. The static set keeps toggles across screen instances for as long as
        // the class is loaded.
        return COLLAPSED.contains(group.id()) != group.collapsedByDefault;
    }

    private static void toggleCollapsed(ChapterGroup group) {
        // remove returns false when the id was absent, so the id is added then. Each call flips
        // membership.
        if (!COLLAPSED.remove(group.id())) COLLAPSED.add(group.id());
    }

    // ---- input plumbing used by canvas/panels ----

    void click() {
        minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Clicks go to the first layer that wants them: menu, panel, search results, icon buttons,
        // search box, sidebar, top bar, canvas.
        double mx = event.x(), my = event.y();
        int button = InputCompat.button(event.button());

        // Any click while a menu is open is consumed. The menu stays open only if the click lands
        // inside it but no entry handles it.
        if (menu != null) {
            boolean inside = menu.contains(mx, my);
            boolean consumed = menu.click(mx, my);
            if (consumed || !inside) menu = null;
            return true;
        }
        if (panel != null) {
            if (panel.mouseClicked(mx, my, button)) return true;
            // The panel acts as modal: an unhandled click outside it closes it and is still
            // consumed.
            if (!panel.contains(mx, my)) closePanel(); // click off = dismiss (modal backdrop)
            return true;
        }

        // Search results.
        if (!searchResults.isEmpty() && search.isFocused()) {
            int rx = searchListX();
            int y = TOP - 1;
            // search.setValue("") fires the responder, which clears searchResults, so the loop
            // iterates over a copy.
            for (Quest q : List.copyOf(searchResults)) {
                if (mx >= rx && mx < rx + 200 && my >= y && my < y + 14) {
                    search.setValue("");
                    search.setFocused(false);
                    focus(q.id());
                    return true;
                }
                y += 14;
            }
        }

        // The loop runs over a copy in case an action rebuilds the buttons list while it is being
        // walked.
        for (IconButton b : List.copyOf(buttons)) {
            if (b.hit(mx, my)) {
                click();
                b.action.run();
                return true;
            }
        }
        if (search.mouseClicked(event, doubleClick)) {
            setFocused(search);
            search.setFocused(true);
            return true;
        }
        // Any click that misses the search box takes focus away, which also hides the results
        // overlay.
        search.setFocused(false);

        if (mx < sidebarWidth) return clickSidebar(mx, my, button);
        // Clicks on empty top-bar space are ignored, not passed to the canvas.
        if (my < TOP) return false;
        return canvas.mouseClicked(mx, my, button);
    }

    /**
     * Walks the same layout as renderSidebar, including skipped empty groups and collapsed groups,
     * to find the row under the pointer. Any layout change there must be made here too.
     */
    private boolean clickSidebar(double mx, double my, int button) {
        int listBottom = listBottom();
        if (my < TOP || my >= listBottom) return false;
        int y = TOP + 3 - (int) sidebarScroll;
        for (var entry : book().chaptersByGroup().entrySet()) {
            ChapterGroup group = entry.getKey();
            List<Chapter> shown = shownChapters(entry.getValue());
            if (group != null) {
                if (shown.isEmpty() && !editing()) continue;
                if (my >= y && my < y + ROW) {
                    // In the editor the right button (1) opens the group's menu; any other click
                    // toggles collapse.
                    if (button == 1 && editing()) openGroupMenu(group, (int) mx, (int) my);
                    else toggleCollapsed(group);
                    return true;
                }
                y += ROW;
                if (isCollapsed(group)) continue;
            }
            for (Chapter c : shown) {
                if (my >= y && my < y + ROW) {
                    if (button == 1 && editing()) openChapterMenu(c, (int) mx, (int) my);
                    else if (c != chapter) {
                        click();
                        selectChapter(c);
                    }
                    return true;
                }
                y += ROW;
            }
        }
        return false;
    }

    // ---- context menus ----

    void openMenu(ContextMenu newMenu, int x, int y) {
        // A menu with no entries is never opened.
        if (newMenu.isEmpty()) return;
        newMenu.open(font, x, y, width, height);
        this.menu = newMenu;
    }

    private void openChapterMenu(Chapter c, int x, int y) {
        ContextMenu m = new ContextMenu();
        m.add(Component.translatable("corerpg_quests.gui.edit"), "edit",
                () -> minecraft.gui.setScreen(new PropertyEditorScreen(this, c)));
        // The index is the chapter's position in the whole book's chapter list, not within its
        // group. Move up and down ask for the neighbouring position and are disabled at the ends,
        // so index 0 cannot move up.
        int index = book().chapters.indexOf(c);
        m.add(Component.translatable("corerpg_quests.gui.move_up"), "arrow_left",
                () -> EditorActions.reorder(c.id(), index - 1)).disabled(index <= 0);
        m.add(Component.translatable("corerpg_quests.gui.move_down"), "arrow_right",
                () -> EditorActions.reorder(c.id(), index + 1)).disabled(index >= book().chapters.size() - 1);
        // Entry with no action that holds the group choices. An empty string means no group.
        ContextMenu.Entry groups = m.add(Component.translatable("corerpg_quests.gui.set_group"), "group", null);
        groups.add(Component.translatable("corerpg_quests.gui.no_group"), null,
                () -> setGroup(c, ""));
        for (ChapterGroup g : book().groups) {
            groups.add(g.displayTitle(), null, () -> setGroup(c, g.id()));
        }
        m.separator();
        m.add(Component.translatable("corerpg_quests.gui.complete_for_team"), "check",
                () -> EditorActions.changeProgress(c.id(), true));
        m.add(Component.translatable("corerpg_quests.gui.reset_for_team"), "back",
                () -> EditorActions.changeProgress(c.id(), false));
        m.add(Component.translatable("corerpg_quests.gui.copy_id"), "copy",
                () -> minecraft.keyboardHandler.setClipboard(c.id()));
        m.separator();
        m.add(Component.translatable("corerpg_quests.gui.delete"), "delete", () -> confirmDelete(c)).danger();
        openMenu(m, x, y);
    }

    /**
     * Changes the local chapter and sends it as an update; the next sync replaces it with the
     * server's copy.
     */
    private void setGroup(Chapter c, String group) {
        c.group = group;
        EditorActions.update(c);
    }

    private void openGroupMenu(ChapterGroup group, int x, int y) {
        ContextMenu m = new ContextMenu();
        m.add(Component.translatable("corerpg_quests.gui.edit"), "edit",
                () -> minecraft.gui.setScreen(new PropertyEditorScreen(this, group)));
        int index = book().groups.indexOf(group);
        m.add(Component.translatable("corerpg_quests.gui.move_up"), "arrow_left",
                () -> EditorActions.reorder(group.id(), index - 1)).disabled(index <= 0);
        m.add(Component.translatable("corerpg_quests.gui.move_down"), "arrow_right",
                () -> EditorActions.reorder(group.id(), index + 1)).disabled(index >= book().groups.size() - 1);
        m.separator();
        m.add(Component.translatable("corerpg_quests.gui.delete"), "delete", () -> confirmDelete(group)).danger();
        openMenu(m, x, y);
    }

    void confirmDelete(QuestObject object) {
        // Returns to this screen whether or not the delete is confirmed. init then runs with
        // initialized already set, so the view is kept.
        minecraft.gui.setScreen(new ConfirmScreen(yes -> {
            if (yes) EditorActions.delete(object.id());
            minecraft.gui.setScreen(this);
        }, Component.translatable("corerpg_quests.gui.delete_confirm", object.displayTitle()),
                Component.translatable("corerpg_quests.gui.delete_confirm.detail", object.kind().getSerializedName(), object.id())));
    }

    // ---- input routing ----

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        double mx = event.x(), my = event.y();
        int button = InputCompat.button(event.button());
        // The panel swallows every release and drag while it is open. Otherwise the canvas gets
        // them first, so it can finish its own drags.
        if (panel != null) return panel.mouseReleased(mx, my, button);
        return canvas.mouseReleased(mx, my, button) || super.mouseReleased(event);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        double mx = event.x(), my = event.y();
        int button = InputCompat.button(event.button());
        if (panel != null) return panel.mouseDragged(mx, my, button, dx, dy);
        return canvas.mouseDragged(mx, my, button, dx, dy) || super.mouseDragged(event, dx, dy);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double scrollX, double scrollY) {
        // Scrolling is swallowed while a menu is open, so nothing beneath it moves.
        if (menu != null) return true; // consumed while a menu is open
        if (panel != null) return panel.mouseScrolled(mx, my, scrollY);
        if (mx < sidebarWidth) {
            // Each notch moves two rows, clamped to the last computed maximum. scrollY 1 moves the
            // list up by 32 px.
            sidebarScroll = Math.max(0, Math.min(sidebarMaxScroll, sidebarScroll - scrollY * ROW * 2));
            return true;
        }
        return canvas.mouseScrolled(mx, my, scrollY);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        int key = event.key();
        int scan = event.keycode();
        int modifiers = event.modifiers();

        // For this key the innermost layer is closed first: menu, then panel, then search focus.
        // If none applies, handling falls through.
        if (key == 41) {
            if (menu != null) {
                menu = null;
                return true;
            }
            if (panel != null) {
                closePanel();
                return true;
            }
            if (search.isFocused()) {
                search.setFocused(false);
                return true;
            }
        }
        // A focused search box takes every key, so typing cannot trigger canvas or panel
        // shortcuts.
        if (search.isFocused()) return search.keyPressed(event);
        // Ctrl shortcut focuses the search box.
        if (key == 9 && Minecraft.getInstance().hasControlDown()) {
            setFocused(search);    // routes keyPressed + charTyped
            search.setFocused(true);
            return true;
        }
        // The panel gets keys ahead of the canvas, and the canvas gets them only when neither
        // panel nor menu is open.
        if (panel != null && panel.keyPressed(key, scan, modifiers)) return true;
        if (panel == null && menu == null && canvas.keyPressed(key, scan, modifiers)) return true;
        // The open-book key also closes the book, but not while a panel is open.
        if (KeyBinds.OPEN_BOOK.matches(event) && panel == null) {
            onClose();
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        // Characters go to the search box only while it has focus.
        if (search.isFocused()) return search.charTyped(event);
        return super.charTyped(event);
    }

    @Override
    public boolean isPauseScreen() {
        // Whether the game pauses follows the book's own setting.
        return book().pauseGame;
    }
}
