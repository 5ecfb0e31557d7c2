/*
 * Lets the user tick any mix of chapter and quest ids from the client book and hands the chosen
 * list back through a callback. init lays out a centered panel, and filter rebuilds a flat list
 * where each chapter header row is followed by its quest rows. Rendering and clicking both read
 * that list as fixed 14-pixel rows shifted by the shared scroll value. Save passes the selection
 * to the callback and returns to the parent screen, while cancel and close return without calling
 * it.
 */
package dev.meltevel.corerpg.quests.client.screen.editor;

import dev.meltevel.corerpg.quests.book.Chapter;
import dev.meltevel.corerpg.quests.book.Quest;
import dev.meltevel.corerpg.quests.book.QuestBook;
import dev.meltevel.corerpg.quests.book.QuestObject;
import dev.meltevel.corerpg.quests.client.ClientQuests;
import dev.meltevel.corerpg.quests.client.render.GuiIcons;
import dev.meltevel.corerpg.quests.client.render.IconRenderer;
import dev.meltevel.corerpg.quests.client.render.Theme;
import dev.meltevel.corerpg.quests.client.widget.ThemedButton;
import dev.meltevel.corerpg.quests.util.TextUtil;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/** Multi-select picker over the whole book (chapter-grouped, searchable). */
public class IdListScreen extends Screen {

    private final Screen parent;
    /**
     * Insertion-ordered and duplicate-free, so the saved list keeps the initial ids first, in
     * their given order, followed by newly ticked ones.
     */
    private final Set<String> selected;
    /**
     * Compared by identity in filter, and a quest that is this very object never appears in the
     * list.
     */
    private final QuestObject owner;
    private final Consumer<List<String>> onSave;

    /** header = chapter row; otherwise a quest row. */
    private record Entry(QuestObject object, boolean header) {}

    /**
     * Rebuilt by every filter call, and an entry's position here is its row number on screen.
     */
    private final List<Entry> entries = new ArrayList<>();
    private EditBox search;
    /**
     * Pixel offset of the list, kept between 0 and the overflow height by mouseScrolled.
     */
    private double scroll;
    private int left;
    private int top;
    private int panelWidth;
    private int panelHeight;

    public IdListScreen(Screen parent, Component title, List<String> initial, QuestObject owner,
        Consumer<List<String>> onSave) {
        super(title);
        this.parent = parent;
        this.selected = new LinkedHashSet<>(initial);
        this.owner = owner;
        this.onSave = onSave;
    }

    @Override
    protected void init() {
        // Caps the panel at 340 while keeping an 8-pixel margin on each side: a 300-wide window
        // gives panelWidth 284 and left 8.
        panelWidth = Math.min(340, width - 16);
        panelHeight = Math.min(340, height - 16);
        left = (width - panelWidth) / 2;
        top = (height - panelHeight) / 2;

        search = new EditBox(font, left + 8, top + 20, panelWidth - 16, 14, Component.translatable("corerpg_quests.gui.search"));
        // Scroll is reset because a shorter filtered list could otherwise be scrolled past its
        // end.
        search.setResponder(s -> { scroll = 0; filter(); });
        addRenderableWidget(search);
        setInitialFocus(search);

        int by = top + panelHeight - 22;
        // Clear only empties the working set, and nothing reaches onSave until Save is pressed.
        addRenderableWidget(new ThemedButton(left + 8, by, 70, 16, Component.translatable("corerpg_quests.gui.clear"), b -> selected.clear(), 0xFF9C8E7E));
        addRenderableWidget(new ThemedButton(left + panelWidth - 154, by, 70, 16, Component.translatable("corerpg_quests.gui.save"), b -> {
            onSave.accept(new ArrayList<>(selected));
            minecraft.gui.setScreen(parent);
        }, 0xFF8FC27A));
        addRenderableWidget(new ThemedButton(left + panelWidth - 78, by, 70, 16, Component.translatable("gui.cancel"), b -> minecraft.gui.setScreen(parent), 0xFF9C8E7E));

        // Must run after search is created, since filter reads its value.
        filter();
    }

    private void filter() {
        entries.clear();
        QuestBook book = ClientQuests.book();
        // Without a book the list simply stays empty.
        if (book == null) {
            return;
        }
        String q = search.getValue().trim().toLowerCase(Locale.ROOT);
        for (Chapter c : book.chapters) {
            // An empty query or a chapter title containing the query keeps every quest of that
            // chapter.
            boolean chapterMatch = q.isEmpty() || TextUtil.plain(c.displayTitle().getString()).toLowerCase(Locale.ROOT).contains(q);
            List<Entry> quests = new ArrayList<>();
            for (Quest quest : c.quests) {
                if (quest == owner) {
                    continue;
                }
                // Title and id are searched together, so typing part of an id finds the quest.
                String hay = (TextUtil.plain(quest.displayTitle().getString()) + " " + quest.id()).toLowerCase(Locale.ROOT);
                if (!q.isEmpty() && !chapterMatch && !hay.contains(q)) {
                    continue;
                }
                quests.add(new Entry(quest, false));
            }
            // A chapter header appears when its title matched, even if it has no quests, or when
            // at least one of its quests matched.
            if (quests.isEmpty() && !chapterMatch) {
                continue;
            }
            entries.add(new Entry(c, true));
            entries.addAll(quests);
        }
    }

    @Override
    public void onClose() {
        minecraft.gui.setScreen(parent);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
    }

    private void drawOverlay(GuiGraphicsExtractor g) {
        g.fill(0, 0, width, height, 0xC0000000);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        drawOverlay(g);
        Theme.panel(g, left, top, panelWidth, panelHeight, 0xFFE8C15A);
        g.text(font, title, left + 8, top + 7, 0xFFE8C15A, false);

        String count = Component.translatable("corerpg_quests.gui.selected", selected.size()).getString();
        g.text(font, count, left + panelWidth - 8 - font.width(count), top + 7, 0xFF9C8E7E, false);

        int lt = top + 40;
        int lb = top + panelHeight - 28;
        g.enableScissor(left + 2, lt, left + panelWidth - 2, lb);
        // Rows wholly above the list band are skipped, and the loop stops past its bottom, while
        // the scissor clips rows that are only partly visible.
        int y = lt - (int) scroll;
        for (Entry e : entries) {
            if (y > lb) {
                break;
            }
            if (y + 14 >= lt) {
                // Hover also requires the mouse to be inside the list band, so clipped rows never
                // highlight.
                boolean hover = mouseX >= left + 4 && mouseX < left + panelWidth - 4 && mouseY >= y && mouseY < y + 14 && mouseY >= lt && mouseY < lb;
                int indent = e.header ? 6 : 18;
                // Header rows toggle too, which puts chapter ids into the same set as quest ids.
                boolean checked = selected.contains(e.object.id());
                if (hover) {
                    g.fill(left + 4, y, left + panelWidth - 4, y + 14, 0x30FFFFFF);
                }
                g.fill(left + indent, y + 3, left + indent + 8, y + 11, 0xFF1A1414);
                Theme.outline(g, left + indent, y + 3, 8, 8, checked ? 0xFFE8C15A : 0xFF3B2F2B);
                if (checked) {
                    GuiIcons.draw(g, "check", left + indent, y + 3, 8f, 0xFFE8C15A);
                }
                IconRenderer.render(g, e.object.displayIcon(), left + indent + 12, y + 2, 10f);
                g.text(font, font.substrByWidth(e.object.displayTitle(), panelWidth - indent - 40).getString(),
                    left + indent + 26, y + 3, e.header ? 0xFFE8C15A : 0xFFE6D8C3, false);
            }
            y += 14;
        }
        g.disableScissor();
        // Called after the list so the search box and buttons draw on top of it.
        super.extractRenderState(g, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mx = event.x();
        double my = event.y();
        // Widgets take the click first, and a row toggles only if none of them used it.
        if (super.mouseClicked(event, doubleClick)) {
            return true;
        }
        int lt = top + 40;
        int lb = top + panelHeight - 28;
        if (my >= lt && my < lb && mx >= left && mx < left + panelWidth) {
            // Inverts the render layout, where entry i sits at lt - scroll + 14i: lt 60, my 90 and
            // scroll 28 give (30 + 28) / 14 = 4, the fifth entry.
            int index = (int) ((my - lt + scroll) / 14);
            if (index >= 0 && index < entries.size()) {
                String id = entries.get(index).object.id();
                // Toggles the id: when remove finds nothing to remove, the id is added instead.
                if (!selected.remove(id)) {
                    selected.add(id);
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        // The visible band is lb - lt = panelHeight - 68. For example, 30 entries with panelHeight
        // 340 give 420 - 272 = 148 as the furthest scroll.
        int max = Math.max(0, entries.size() * 14 - (panelHeight - 68));
        // Each wheel unit moves two rows, and a positive sy scrolls back toward the top.
        scroll = Math.max(0, Math.min(max, scroll - sy * 28));
        return true;
    }
}
