/*
 * Draws one quest as a framed panel inside the quest book screen and turns mouse and key input
 * into actions on it. Each render pass clears and rebuilds a list of clickable regions, and
 * mouseClicked later dispatches against that list, so a click acts on the layout of the last drawn
 * frame. Page number and both scroll offsets persist across frames and are clamped during render
 * rather than when they change. In edit mode the header and each task or reward row gain actions
 * that open property editors or context menus. Those actions create, reorder, copy or delete
 * objects through EditorActions, while player actions such as pin, submit and claim are sent as
 * payloads to the server.
 */
package dev.meltevel.corerpg.quests.client.screen;

import com.google.gson.JsonObject;

import dev.meltevel.corerpg.quests.book.AutoclaimMode;
import dev.meltevel.corerpg.quests.book.Chapter;
import dev.meltevel.corerpg.quests.book.ObjectKind;
import dev.meltevel.corerpg.quests.book.Quest;
import dev.meltevel.corerpg.quests.book.QuestBook;
import dev.meltevel.corerpg.quests.book.QuestObject;
import dev.meltevel.corerpg.quests.client.ClientQuests;
import dev.meltevel.corerpg.quests.client.render.GuiIcons;
import dev.meltevel.corerpg.quests.client.render.IconRenderer;
import dev.meltevel.corerpg.quests.client.render.Theme;
import dev.meltevel.corerpg.quests.client.screen.editor.PropertyEditorScreen;
import dev.meltevel.corerpg.quests.network.Payloads;
import dev.meltevel.corerpg.quests.platform.Services;
import dev.meltevel.corerpg.quests.progress.QuestLogic;
import dev.meltevel.corerpg.quests.progress.QuestRecord;
import dev.meltevel.corerpg.quests.reward.Reward;
import dev.meltevel.corerpg.quests.reward.RewardType;
import dev.meltevel.corerpg.quests.reward.RewardTypes;
import dev.meltevel.corerpg.quests.reward.types.ItemReward;
import dev.meltevel.corerpg.quests.reward.types.TableReward;
import dev.meltevel.corerpg.quests.task.Task;
import dev.meltevel.corerpg.quests.task.TaskType;
import dev.meltevel.corerpg.quests.task.TaskTypes;
import dev.meltevel.corerpg.quests.task.types.ItemCriteriaTask;
import dev.meltevel.corerpg.quests.util.TextUtil;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.ConfirmLinkScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import org.jetbrains.annotations.Nullable;

/**
 * The on-screen quest view: a framed panel showing the description on the
 * left (split into pages on {@code {@pagebreak\}} lines) and tasks / rewards
 * on the right.
 *
 * Not a Screen; the owning screen routes input to it.
 */
final class QuestPanel {

    /** {@code {image:ns:path [width] [height]}} inline image directive. */
    private static final Pattern IMAGE = Pattern.compile(
            "^\\{image:([a-z0-9_.-]+:[a-z0-9_./-]+)(?:\\s+(\\d+))?(?:\\s+(\\d+))?}$");

    /** A rendered, scrollable description block: either a text line or an inline image. */
    private record Block(@Nullable FormattedCharSequence text, @Nullable Identifier image, int width, int height) {}

    /**
     * Owning screen, used for the window size, client access, quest logic, the edit-mode flag,
     * menus, tooltips and focusing other quests.
     */
    private final QuestBookScreen screen;
    /**
     * Replaced by rebind, which leaves page and scroll offsets untouched, so a refreshed quest
     * keeps the reader's position until render clamps it.
     */
    private Quest quest;

    /**
     * Panel bounds and the x offset of the column divider, all written by layout and read by
     * render and input handling, so layout must have run before the first render or contains
     * check.
     */
    private int x, y, w, h, split;
    /**
     * Zero-based index of the description page being shown; key presses may push it past the last
     * page, and renderDescription clamps it back into range on the next frame.
     */
    private int page;
    /**
     * Pixel offsets into each column; the scroll handler only floors them at zero, and the upper
     * limit is applied during render once content height is known.
     */
    private double descScroll, sideScroll;
    /**
     * Total content heights from the latest render, used there to clamp scrolling and size the
     * scrollbars.
     */
    private int descContentHeight, sideContentHeight;

    /**
     * Height reserved at the top for the icon, title and buttons; the body starts below it.
     */
    private static final int HEADER = 32;
    /**
     * Height reserved at the bottom for the status line and the claim-all button.
     */
    private static final int FOOTER = 18;

    /** A clickable region recorded during render. */
    private record Hit(int x, int y, int w, int h, @Nullable Runnable left, @Nullable Runnable right,
                       @Nullable List<Component> tooltip, @Nullable net.minecraft.world.item.ItemStack stack) {
        /**
         * Half-open bounds test: the right and bottom edges are outside, so adjacent regions never
         * both match one pixel.
         */
        boolean contains(double mx, double my) { return mx >= x && mx < x + w && my >= y && my < y + h; }
    }
    /**
     * Rebuilt from scratch at the start of every render, in drawing order; mouseClicked and the
     * tooltip pass both walk it in that order.
     */
    private final List<Hit> hits = new ArrayList<>();

    QuestPanel(QuestBookScreen screen, Quest quest) {
        this.screen = screen;
        this.quest = quest;
    }

    Quest quest() { return quest; }
    /**
     * Points the panel at a newer instance of the quest, for example after the book has been
     * reloaded, without rebuilding the panel.
     */
    void rebind(Quest fresh) { this.quest = fresh; }

    /** Sizes and centers the panel, honoring the quest's minimum width, clamped to the screen. */
    void layout() {
        int sw = screen.width, sh = screen.height;
        // A quest minimum wider than 560 raises the preferred width, but never beyond the screen
        // width less a 40-pixel margin.
        w = Math.max(300, Math.min(Math.max(560, quest.effectiveMinWidth()), sw - 40));
        w = Math.min(w, (int) (sw * 0.9));
        h = Math.max(200, Math.min(420, sh - 40));
        x = (sw - w) / 2;
        y = (sh - h) / 2;
        // The description column takes 56% of the width and the task and reward column the rest.
        split = (int) (w * 0.56);
    }

    boolean contains(double mx, double my) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    private Font font() { return screen.mc().font; }

    void render(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        // Regions from the previous frame are dropped so that only what is drawn now can be
        // clicked or show a tooltip.
        hits.clear();
        QuestLogic logic = screen.logic();
        boolean editing = screen.editing();
        // Editors always see the real text; for players it may be replaced by placeholders.
        boolean hidden = !editing && logic.isTextHidden(quest);
        QuestLogic.State state = logic.state(quest, ClientQuests.self());
        // Accent colour is chosen by progress state; any state not listed falls through to the
        // default branch.
        int accent = switch (state) {
            case COMPLETED -> -7355782;
            case CLAIMABLE -> -1523366;
            case IN_PROGRESS -> -1543109;
            case AVAILABLE -> -9455904;
            case COOLDOWN -> -4879130;
            default -> -7700876;
        };

        Theme.panel(g, x, y, w, h, accent);
        renderHeader(g, logic, state, accent, hidden, mouseX, mouseY);

        int bodyTop = y + HEADER, bodyBottom = y + h - FOOTER;
        // One-pixel vertical divider at the split, inset 4 pixels from the body's top and bottom.
        g.fill(x + split, bodyTop + 4, x + split + 1, bodyBottom - 4, -12898517);

        renderDescription(g, hidden, bodyTop, bodyBottom, mouseX, mouseY);
        renderSide(g, logic, hidden, editing, bodyTop, bodyBottom, mouseX, mouseY);
        renderFooter(g, logic, state, mouseX, mouseY);

        // Tooltips last. Item rows get vanilla's item tooltip with the custom
        // lines appended after it.
        for (Hit hit : hits) {
            // Every region under the cursor is visited in drawing order and each one calls
            // setTooltip, so overlapping regions such as a submit button inside a task row both
            // pass through here.
            if (!hit.contains(mouseX, mouseY)) continue;
            // An empty item stack counts as no stack, so such a row falls through to the plain
            // tooltip branch.
            if (hit.stack != null && !hit.stack.isEmpty()) {
                var lines = new ArrayList<Component>(Screen.getTooltipFromItem(screen.mc(), hit.stack));
                if (hit.tooltip != null) lines.addAll(hit.tooltip);
                screen.setTooltip(lines);
            } else if (hit.tooltip != null && !hit.tooltip.isEmpty()) {
                screen.setTooltip(hit.tooltip);
            }
        }
    }

    // --- header

    private void renderHeader(GuiGraphicsExtractor g, QuestLogic logic, QuestLogic.State state, int accent, boolean hidden, int mouseX, int mouseY) {
        Font font = font();
        // Quest icon drawn at 20 pixels in the top-left corner; the title starts just to its right
        // at x + 34.
        IconRenderer.render(g, quest.displayIcon(), x + 8, y + 7, 20);

        // Buttons are packed from the right edge leftwards: each call returns the right edge for
        // the next one, and the final value bounds the title width.
        int buttonsLeft = x + w - 8;
        buttonsLeft = button(g, buttonsLeft, "close", Component.translatable("gui.done"), -6517122, mouseX, mouseY, screen::closePanel);
        boolean pinned = ClientQuests.progress().isPinned(ClientQuests.self(), quest.id());
        // The pin state is read once per frame and captured by the lambda, so a click sends the
        // opposite of what was shown; the icon changes only once the client's progress reports the
        // new state.
        buttonsLeft = button(g, buttonsLeft, pinned ? "pinned" : "pin",
                Component.translatable(pinned ? "corerpg_quests.gui.unpin" : "corerpg_quests.gui.pin"),
                pinned ? -1543109 : -6517122, mouseX, mouseY,
                () -> Services.PLATFORM.sendToServer(new Payloads.PinQuest(quest.id(), !pinned)));
        // The guide button appears only for a non-blank link, and openUrl still checks the scheme
        // before anything is opened.
        if (!quest.guidePage.isBlank()) {
            String url = quest.guidePage;
            buttonsLeft = button(g, buttonsLeft, "info", Component.translatable("corerpg_quests.gui.guide_page"),
                    -9455904, mouseX, mouseY, () -> openUrl(url));
        }
        // Editing-only buttons: edit the quest's properties, or open menus that list every
        // registered task or reward type.
        if (screen.editing()) {
            buttonsLeft = button(g, buttonsLeft, "edit", Component.translatable("corerpg_quests.gui.edit_quest"),
                    -1523366, mouseX, mouseY,
                    () -> screen.mc().gui.setScreen(new PropertyEditorScreen(screen, quest)));
            buttonsLeft = button(g, buttonsLeft, "add", Component.translatable("corerpg_quests.gui.add_task"),
                    -1523366, mouseX, mouseY, this::addTaskMenu);
            buttonsLeft = button(g, buttonsLeft, "gift", Component.translatable("corerpg_quests.gui.add_reward"),
                    -1523366, mouseX, mouseY, this::addRewardMenu);
        }

        // Title + subtitle, capped so they never run under the icons.
        int titleWidth = buttonsLeft - (x) - 36;
        // Title is masked as ??? when text is hidden, and drawn fitted into the width left over by
        // the buttons.
        Component title = Theme.display(hidden ? Component.literal("???") : quest.displayTitle());
        Theme.drawFitted(g, font, title, x + 34, y + 7, titleWidth, -661816);
        // Subtitle falls back to the chapter title when the quest's text is hidden or it has no
        // subtitle of its own.
        Component sub = (!hidden && !quest.subtitle.isBlank())
                ? TextUtil.format(quest.subtitle) : Component.literal(quest.chapter().displayTitle().getString());
        g.text(font, font.substrByWidth(sub, titleWidth).getString(), x + 34, y + 19, -6517122, false);
        // The separator takes the accent colour with its alpha replaced, so it matches the frame
        // but is partly transparent.
        Theme.separator(g, x + 6, y + HEADER - 2, w - 12, Theme.withAlpha(accent, 0x90));
    }

    /**
     * Draws a 14-pixel icon button whose right edge sits at the given x and records a click region
     * with a 1-pixel margin on each side; returns the next button's right edge, 4 pixels further
     * left.
     */
    private int button(GuiGraphicsExtractor g, int right, String icon, Component tooltip, int color, int mouseX, int mouseY, Runnable action) {
        int size = 14, bx = right - size, by = y + 9;
        boolean hover = mouseX >= bx - 1 && mouseX < bx + size + 1 && mouseY >= by - 1 && mouseY < by + size + 1;
        if (hover) g.fill(bx - 1, by - 1, bx + size + 1, by + size + 1, 1088975931);
        GuiIcons.draw(g, icon, bx, by, size, hover ? -661816 : color);
        // Only a left-click action is attached; the tooltip is the single line passed in.
        hits.add(new Hit(bx - 1, by - 1, size + 2, size + 2, action, null, List.of(tooltip), null));
        return bx - 4;
    }

    // --- description column (left) with {@pagebreak} pages + scroll

    private void renderDescription(GuiGraphicsExtractor g, boolean hidden, int top, int bottom, int mouseX, int mouseY) {
        Font font = font();
        // Text starts 10 pixels into the panel and is wrapped to the column width minus padding;
        // for split = 313 that is 295 pixels.
        int left = x + 10, width = split - 18;
        List<List<String>> pages = pages();
        // Brings page back into range, so stepping past the last page by key press, or editing the
        // description to fewer pages, falls back to the last page.
        page = Math.max(0, Math.min(page, pages.size() - 1));

        // Build render blocks for the current page.
        List<Block> blocks = new ArrayList<>();
        // Hidden text becomes one italic placeholder line instead of the page contents.
        if (hidden) {
            blocks.add(new Block(Component.translatable("corerpg_quests.gui.text_hidden").withStyle(ChatFormatting.ITALIC).getVisualOrderText(), null, 0, 10));
        } else {
            for (String raw : pages.get(page)) {
                // Lines are trimmed before matching, so an image directive may carry surrounding
                // spaces but must fill the whole line.
                Matcher m = IMAGE.matcher(raw.trim());
                if (m.matches()) {
                    Identifier tex = Identifier.tryParse(m.group(1));
                    // Width defaults to 64 and height defaults to the width, giving a square image
                    // when only one or no size is set.
                    int iw = m.group(2) != null ? Integer.parseInt(m.group(2)) : 64;
                    int ih = m.group(3) != null ? Integer.parseInt(m.group(3)) : iw;
                    // Images wider than the column are scaled down keeping their aspect ratio:
                    // 400x100 in a 295-wide column becomes 295x73 with integer division.
                    if (iw > width) { ih = ih * width / iw; iw = width; }
                    // An unparsable texture id produces no block at all; stored height includes 4
                    // pixels of spacing below the image.
                    if (tex != null) blocks.add(new Block(null, tex, iw, ih + 4));
                } else if (raw.isBlank()) {
                    // Blank lines become 6-pixel gaps rather than full 10-pixel text lines.
                    blocks.add(new Block(FormattedCharSequence.EMPTY, null, 0, 6));
                } else {
                    // Other lines are formatted, then wrapped to the column width, each wrapped
                    // line being its own 10-pixel block.
                    for (FormattedCharSequence line : font.split(TextUtil.format(raw), width)) {
                        blocks.add(new Block(line, null, 0, 10));
                    }
                }
            }
        }

        boolean multiPage = pages.size() > 1;
        // With more than one page, 16 pixels at the bottom are kept for the page label and arrows.
        int viewBottom = bottom - (multiPage ? 16 : 4);
        descContentHeight = 0;
        for (Block b : blocks) descContentHeight += b.height;
        // Dependency section flows after the description.
        int depsHeight = dependencyBlockHeight();
        // Dependency and unlock lists scroll together with the description, so their estimated
        // height is part of the scroll range.
        descContentHeight += depsHeight;
        int view = viewBottom - top - 6;
        // If the content fits, content minus view is negative and the clamp forces scroll to 0.
        descScroll = Math.max(0, Math.min(descScroll, descContentHeight - view));

        // Clip to the left column so scrolled content cannot draw over the header, the divider or
        // the pager.
        g.enableScissor(x + 2, top + 2, x + split - 2, viewBottom);
        int cy = top + 6 - (int) descScroll;
        for (Block b : blocks) {
            if (b.image != null) {
                // The image is centred in the column and drawn at its stored height minus the
                // 4-pixel spacing.
                g.blit(RenderPipelines.GUI_TEXTURED, b.image, left + (width - b.width) / 2, cy, 0, 0, b.width, b.height - 4, 1, 1, 1, 1);
            } else if (b.text != null) {
                g.text(font, b.text, left, cy, -1648445, false);
            }
            cy += b.height;
        }
        // cy is now just past the last description block, so the dependency lists continue
        // directly below it.
        renderDependencies(g, left, cy, width, top, viewBottom);
        g.disableScissor();
        if (descContentHeight > view) {
            // Thumb size is proportional to the visible share with a 10-pixel minimum: view 300
            // and content 600 give a 150-pixel thumb.
            int barH = Math.max(10, view * view / descContentHeight);
            // The thumb travels the spare track length in proportion to scroll; Math.max guards
            // against division by zero.
            int barY = top + 4 + (int) ((view - barH) * descScroll / Math.max(1, descContentHeight - view));
            g.fill(x + split - 4, barY, x + split - 2, barY + barH, -12898517);
        }
        if (multiPage) {
            // Label is one-based, e.g. 2 / 3 on the second of three pages, centred under the
            // column.
            String label = (page + 1) + " / " + pages.size();
            int lw = font.width(label), cx = x + split / 2;
            g.text(font, label, cx - lw / 2, bottom - 12, -6517122, false);
            if (page > 0) {
                GuiIcons.draw(g, "arrow_left", cx - lw / 2 - 16, bottom - 14, 12, -1648445);
                // Page arrows reset the scroll so every page opens at its top; each arrow exists
                // only when there is a page in that direction.
                hits.add(new Hit(cx - lw / 2 - 18, bottom - 15, 16, 14, () -> { page--; descScroll = 0; }, null, null, null));
            }
            if (page < pages.size() - 1) {
                GuiIcons.draw(g, "arrow_right", cx + lw / 2 + 4, bottom - 14, 12, -1648445);
                hits.add(new Hit(cx + lw / 2 + 2, bottom - 15, 16, 14, () -> { page++; descScroll = 0; }, null, null, null));
            }
        }
    }

    /** Description split into pages on the {@code {@pagebreak\}} marker. */
    private List<List<String>> pages() {
        // Example: lines a, {@pagebreak}, b give two pages [a] and [b]; a trailing marker leaves
        // an empty last page.
        List<List<String>> pages = new ArrayList<>();
        List<String> current = new ArrayList<>();
        for (String line : quest.description) {
            if (line.trim().equals("{@pagebreak}")) {
                pages.add(current);
                current = new ArrayList<>();
            } else {
                current.add(line);
            }
        }
        // The lines after the last marker always form a final page, so there is at least one page.
        pages.add(current);
        // A quest with no description gets one blank line, so the description column always has
        // something to draw.
        if (pages.size() == 1 && pages.getFirst().isEmpty()) pages.getFirst().add("");
        return pages;
    }

    /** Quest and chapter dependencies shown in the panel. */
    private List<QuestObject> dependencyObjects() {
        // Dependency ids that resolve to neither a quest nor a chapter are left out of the list.
        List<QuestObject> out = new ArrayList<>();
        for (String dep : quest.dependencies) {
            QuestObject object = screen.book().get(dep);
            if (object instanceof Quest || object instanceof Chapter) out.add(object);
        }
        return out;
    }

    /**
     * Height estimate for the requires and unlocks sections: 22 pixels for requires and 16 for
     * unlocks, plus 12 per row, with unlocks capped at six rows as when drawing.
     */
    private int dependencyBlockHeight() {
        List<QuestObject> deps = dependencyObjects();
        // Quests that list this quest as a dependency, used for the unlocks section.
        List<Quest> unlocks = screen.book().dependents(quest.id());
        int height = 0;
        if (!deps.isEmpty()) height += 22 + deps.size() * 12;
        if (!unlocks.isEmpty()) height += 16 + Math.min(unlocks.size(), 6) * 12;
        return height;
    }

    /** The "requires …" and "unlocks …" sections at the end of the description. */
    private void renderDependencies(GuiGraphicsExtractor g, int left, int cy, int width, int top, int bottom) {
        Font font = font();
        QuestLogic logic = screen.logic();
        boolean editing = screen.editing();
        List<QuestObject> deps = dependencyObjects();
        if (!deps.isEmpty()) {
            // Gap, separator, then the header; rows follow at 12-pixel spacing.
            cy += 6;
            Theme.separator(g, left, cy, width, -12898517);
            cy += 4;
            // Header text follows the dependency mode; in all-completed mode a positive minimum
            // switches to the required-count message.
            Component header = switch (quest.dependencyMode) {
                case ALL_COMPLETED -> Component.translatable(quest.minRequiredDependencies > 0
                        ? "corerpg_quests.gui.requires_n" : "corerpg_quests.gui.requires_all",
                        quest.minRequiredDependencies);
                case ONE_COMPLETED -> Component.translatable("corerpg_quests.gui.requires_one");
                case ALL_STARTED -> Component.translatable("corerpg_quests.gui.requires_all_started");
                case ONE_STARTED -> Component.translatable("corerpg_quests.gui.requires_one_started");
            };
            g.text(font, header, left, cy, -6517122, false);
            cy += 12;
            for (QuestObject dep : deps) {
                // Completion is checked per kind: quests through quest completion, chapters
                // through whole-chapter completion.
                boolean done = dep instanceof Quest q ? logic.isCompleted(q) : logic.isChapterComplete((Chapter) dep);
                // Chapters are always named; a quest dependency players cannot see yet shows ???
                // and gets no click region.
                boolean visible = editing || !(dep instanceof Quest q) || logic.isVisible(q);
                Component name = visible ? dep.displayTitle() : Component.literal("???");
                GuiIcons.draw(g, done ? "check" : "lock", left, cy, 9, done ? -7355782 : -9806252);
                g.text(font, font.substrByWidth(name, width - 14).getString(), left + 12, cy + 1,
                        done ? -7355782 : -1648445, false);
                // Click regions are added only for rows whose top lies inside the visible band, so
                // rows scrolled out of view cannot be clicked.
                if (visible && cy >= top && cy < bottom) {
                    // Clicking a dependency moves the book's focus to that object.
                    hits.add(new Hit(left, cy, width, 11, () -> screen.focus(dep.id()), null, null, null));
                }
                cy += 12;
            }
        }
        List<Quest> unlocks = screen.book().dependents(quest.id());
        if (!unlocks.isEmpty()) {
            cy += 4;
            g.text(font, Component.translatable("corerpg_quests.gui.unlocks"), left, cy, -6517122, false);
            cy += 12;
            int shown = 0;
            for (Quest q : unlocks) {
                // At most six unlocked quests are listed; shown is incremented even on the check
                // that breaks.
                if (shown++ >= 6) break;
                boolean visible = editing || logic.isVisible(q);
                GuiIcons.draw(g, "arrow_right", left, cy, 9, -9806252);
                g.text(font, font.substrByWidth(visible ? q.displayTitle() : Component.literal("???"), width - 14).getString(),
                        left + 12, cy + 1, -6517122, false);
                if (visible && cy >= top && cy < bottom) {
                    hits.add(new Hit(left, cy, width, 11, () -> screen.focus(q.id()), null, null, null));
                }
                cy += 12;
            }
        }
    }

    // --- side column: tasks + rewards

    private void renderSide(GuiGraphicsExtractor g, QuestLogic logic, boolean hidden, boolean editing, int top, int bottom, int mouseX, int mouseY) {
        Font font = font();
        // Right column starts 8 pixels past the divider and stops 8 pixels short of the panel
        // edge.
        int left = x + split + 8, width = w - split - 16;
        // Content height is computed up front so the scroll can be clamped before anything is
        // drawn.
        sideContentHeight = sideHeight(editing);
        int view = bottom - top - 6;
        sideScroll = Math.max(0, Math.min(sideScroll, sideContentHeight - view));

        g.enableScissor(x + split + 2, top + 2, x + w - 2, bottom - 2);
        int cy = top + 6 - (int) sideScroll;

        // Tasks.
        g.text(font, Theme.display(Component.translatable("corerpg_quests.gui.tasks")), left, cy, -1523366, false);
        // Shown as completed over total, e.g. 2/5, right-aligned on the heading line.
        String count = logic.completedTaskCount(quest) + "/" + quest.tasks.size();
        g.text(font, count, left + width - font.width(count), cy, -6517122, false);
        cy += 13;
        // An empty task list still takes one 12-pixel line for the placeholder message.
        if (quest.tasks.isEmpty()) {
            g.text(font, Component.translatable("corerpg_quests.gui.no_tasks"), left, cy, -9806252, false);
            cy += 12;
        }
        int index = 0;
        for (Task task : quest.tasks) {
            renderTask(g, logic, task, index++, hidden, editing, left, cy, width, top, bottom, mouseX, mouseY);
            // Task rows are 22 pixels tall and spaced 24 apart.
            cy += 24;
        }

        // Rewards.
        cy += 6;
        g.text(font, Theme.display(Component.translatable("corerpg_quests.gui.rewards")), left, cy, -1523366, false);
        cy += 13;
        // The same filtering as sideHeight, so the drawn rows and the scroll range agree on the
        // reward count.
        List<Reward> rewards = visibleRewards(editing);
        // The reward placeholder does not advance cy; nothing is drawn below it.
        if (rewards.isEmpty()) {
            g.text(font, Component.translatable("corerpg_quests.gui.no_rewards"), left, cy, -9806252, false);
        }
        index = 0;
        for (Reward reward : rewards) {
            renderReward(g, logic, reward, index++, editing, left, cy, width, top, bottom, mouseX, mouseY);
            // Reward rows are 20 pixels tall and spaced 22 apart.
            cy += 22;
        }

        g.disableScissor();
        if (sideContentHeight > view) {
            int barH = Math.max(10, view * view / sideContentHeight);
            int barY = top + 4 + (int) ((view - barH) * sideScroll / Math.max(1, sideContentHeight - view));
            g.fill(x + w - 5, barY, x + w - 3, barY + barH, -12898517);
        }
    }

    private java.util.List<Reward> visibleRewards(boolean editing) {
        java.util.List<Reward> list = new ArrayList<>();
        for (Reward r : quest.rewards) {
            // Rewards whose autoclaim mode is INVISIBLE are hidden from players but still listed
            // for editors.
            if (!editing && r.effectiveAutoclaim() == AutoclaimMode.INVISIBLE) continue;
            list.add(r);
        }
        return list;
    }

    private int sideHeight(boolean editing) {
        // Sum of both headings, rows and gaps, with each list taking at least one 12-pixel line:
        // three tasks and two rewards give 13 + 72 + 6 + 13 + 44 + 8 = 156.
        return 13 + Math.max(12, quest.tasks.size() * 24) + 6 + 13
                + Math.max(12, visibleRewards(editing).size() * 22) + 8;
    }

    private void renderTask(GuiGraphicsExtractor g, QuestLogic logic, Task task, int index, boolean hidden, boolean editing,
                            int left, int cy, int width, int top, int bottom, int mouseX, int mouseY) {
        Font font = font();
        boolean done = logic.isComplete(task);
        boolean canProgress = logic.canProgress(task);
        // Hover needs the cursor inside both the row and the visible band, so a row partly
        // scrolled under the clip is not highlighted there.
        boolean hover = mouseX >= left && mouseX < left + width && mouseY >= cy && mouseY < cy + 22
                && mouseY >= top && mouseY < bottom;
        g.fill(left, cy, left + width, cy + 22, hover ? 822083583 : 419430399);
        // Left edge stripe: one colour when the task is complete, another when it can currently
        // progress, none otherwise.
        if (done) g.fill(left, cy, left + 2, cy + 22, -7355782);
        else if (canProgress) g.fill(left, cy, left + 2, cy + 22, -1543109);
        IconRenderer.render(g, task.displayIcon(), left + 4, cy + 3, 16);

        int textRight = left + width - 4;
        // A submit button is offered only for incomplete, submittable tasks that can progress and
        // whose text is not hidden.
        boolean showSubmit = !done && task.canSubmit() && canProgress && !hidden;
        Component submit = task.submitLabel();
        int bw = font.width(submit) + 8;
        if (showSubmit) {
            // The button hugs the row's right edge and the title area shrinks to end 4 pixels
            // before it.
            int bx = textRight - bw, by = cy + 5;
            boolean buttonHover = mouseX >= bx && mouseX < bx + bw && mouseY >= by && mouseY < by + 12;
            g.fill(bx, by, bx + bw, by + 12, buttonHover ? -4696534 : -7717346);
            Theme.outline(g, bx, by, bw, 12, -1543109);
            g.text(font, submit, bx + 4, by + 2, -661816, false);
            if (by >= top && by < bottom) {
                // This region is added before the row's own region, so mouseClicked reaches it
                // first and a click on the button submits rather than editing the task.
                hits.add(new Hit(bx, by, bw, 12, () -> {
                    screen.click();
                    Services.PLATFORM.sendToServer(new Payloads.SubmitTask(task.id()));
                }, null, null, null));
            }
            textRight = bx - 4;
        } else if (done) {
            GuiIcons.draw(g, "check", textRight - 11, cy + 6, 11, -7355782);
            textRight -= 14;
        }

        Component title = hidden ? Component.literal("???") : task.displayTitle();
        // Optional tasks get a trailing star appended to a copy of the title.
        if (task.optionalTask) title = title.copy().append(Component.literal(" *").withStyle(ChatFormatting.DARK_PURPLE));
        g.text(font, font.substrByWidth(title, textRight - left - 24).getString(), left + 23, cy + 3,
                done ? -7355782 : -1648445, false);

        // Progress: numeric text + thin bar, only when the task needs more than one step.
        long max = task.maxProgress();
        // Tasks that finish in a single step show no bar; a blocked incomplete task shows a locked
        // note instead.
        if (max > 1 && !hidden) {
            Component progressText = task.progressText(logic.progress(task));
            int pw = font.width(progressText);
            // The bar takes whatever width remains after the progress text, but never less than 10
            // pixels.
            int barW = Math.max(10, textRight - left - 28 - pw);
            Theme.bar(g, left + 23, cy + 15, barW, 3, logic.fraction(task),
                    done ? -7355782 : -1543109);
            g.text(font, progressText, left + 27 + barW, cy + 13, -6517122, false);
        } else if (!done && !canProgress && !hidden) {
            g.text(font, Component.translatable("corerpg_quests.gui.task_locked"), left + 23, cy + 13, -9806252, false);
        }

        // Row tooltip and click region are recorded only while some part of the row is inside the
        // visible band.
        if (cy + 22 > top && cy < bottom) {
            List<Component> tip = new ArrayList<>();
            tip.add(hidden ? Component.literal("???") : task.displayTitle());
            if (!hidden) task.addTooltip(tip);
            if (editing) {
                tip.add(Component.literal(task.type().id() + "  " + task.id()).withStyle(ChatFormatting.DARK_GRAY));
                tip.add(Component.translatable("corerpg_quests.gui.row_menu_hint").withStyle(ChatFormatting.DARK_GRAY));
            }
            // The item's own tooltip is attached only for item tasks with a blank filter.
            ItemStack stack = (!hidden && task instanceof ItemCriteriaTask it && it.filter.isBlank()) ? it.item : null;
            // The region stops at textRight so it does not overlap the submit button or check
            // mark; in edit mode left-click edits and right-click opens the row menu.
            hits.add(new Hit(left, cy, Math.max(0, textRight - left), 22,
                    editing ? () -> edit(task) : null, editing ? () -> rowMenu(task, index, quest.tasks.size()) : null, tip, stack));
        }
    }

    private void renderReward(GuiGraphicsExtractor g, QuestLogic logic, Reward reward, int index, boolean editing,
                              int left, int cy, int width, int top, int bottom, int mouseX, int mouseY) {
        Font font = font();
        // Claimed and claimable states are both evaluated for the local player.
        boolean claimed = logic.isClaimed(reward, ClientQuests.self());
        boolean claimable = logic.canClaim(reward, ClientQuests.self());
        boolean hover = mouseX >= left && mouseX < left + width && mouseY >= cy && mouseY < cy + 20
                && mouseY >= top && mouseY < bottom;
        g.fill(left, cy, left + width, cy + 20, hover ? 822083583 : 419430399);
        if (claimable) g.fill(left, cy, left + 2, cy + 20, -1523366);
        IconRenderer.render(g, reward.displayIcon(), left + 4, cy + 2, 16);

        int textRight = left + width - 4;
        if (claimable) {
            // Rewards that need a choice are labelled choose instead of claim; claim decides which
            // path runs.
            Component label = Component.translatable(reward.needsChoice() ? "corerpg_quests.gui.choose" : "corerpg_quests.gui.claim");
            int bw = font.width(label) + 8, bx = textRight - bw, by = cy + 4;
            boolean buttonHover = mouseX >= bx && mouseX < bx + bw && mouseY >= by && mouseY < by + 12;
            g.fill(bx, by, bx + bw, by + 12, buttonHover ? -5207510 : -8757734);
            Theme.outline(g, bx, by, bw, 12, -1523366);
            g.text(font, label, bx + 4, by + 2, -661816, false);
            if (by >= top && by < bottom) {
                // Like the submit button, this region precedes the row's, so clicking it claims
                // instead of editing.
                hits.add(new Hit(bx, by, bw, 12, () -> claim(reward), null, null, null));
            }
            textRight = bx - 4;
        } else if (claimed) {
            GuiIcons.draw(g, "check", textRight - 11, cy + 5, 11, -7355782);
            textRight -= 14;
        }

        Component title = reward.displayTitle();
        // Team rewards get a flag marker appended to a copy of the title.
        if (reward.isTeamReward()) title = title.copy().append(Component.literal(" ⚑").withStyle(ChatFormatting.AQUA));
        // Title colour order: claimed takes precedence over claimable, which takes precedence over
        // the default.
        int color = claimed ? -6517122 : claimable ? -1523366 : -1648445;
        g.text(font, font.substrByWidth(title, textRight - left - 24).getString(), left + 23, cy + 6, color, false);

        if (cy + 20 > top && cy < bottom) {
            List<Component> tip = new ArrayList<>();
            tip.add(reward.displayTitle());
            reward.addTooltip(tip);
            if (reward.isTeamReward()) tip.add(Component.translatable("corerpg_quests.gui.team_reward").withStyle(ChatFormatting.AQUA));
            if (reward.excludeFromClaimAll) tip.add(Component.translatable("corerpg_quests.gui.excluded_from_claim_all").withStyle(ChatFormatting.DARK_GRAY));
            if (editing) {
                tip.add(Component.literal(reward.type().id() + "  " + reward.id() + "  autoclaim=" + reward.effectiveAutoclaim().getSerializedName())
                        .withStyle(ChatFormatting.DARK_GRAY));
                tip.add(Component.translatable("corerpg_quests.gui.row_menu_hint").withStyle(ChatFormatting.DARK_GRAY));
            }
            // Only item rewards contribute an item stack for the tooltip.
            net.minecraft.world.item.ItemStack stack = reward instanceof ItemReward ir ? ir.item : null;
            // Region width stops before the claim button or check mark, mirroring the task rows.
            hits.add(new Hit(left, cy, Math.max(0, textRight - left), 20,
                    editing ? () -> edit(reward) : null, editing ? () -> rowMenu(reward, index, quest.rewards.size()) : null, tip, stack));
        }
    }

    // --- footer

    private void renderFooter(GuiGraphicsExtractor g, QuestLogic logic, QuestLogic.State state, int mouseX, int mouseY) {
        Font font = font();
        // Text baseline sits 4 pixels below the footer's top edge, just under the separator.
        int fy = y + h - FOOTER + 4;
        Theme.separator(g, x + 6, fy - 4, w - 12, -12898517);
        List<String> bits = new ArrayList<>();
        Component status = switch (state) {
            case COMPLETED -> Component.translatable("corerpg_quests.state.completed");
            case CLAIMABLE -> Component.translatable("corerpg_quests.state.claimable");
            // Percentage is rounded down: a fraction of 0.456 shows 45.
            case IN_PROGRESS -> Component.translatable("corerpg_quests.state.in_progress", (int) Math.floor(logic.fraction(quest) * 100));
            case AVAILABLE -> Component.translatable("corerpg_quests.state.available");
            // Remaining cooldown is converted from milliseconds to whole seconds before
            // formatting.
            case COOLDOWN -> Component.translatable("corerpg_quests.state.cooldown", TextUtil.duration(logic.cooldownRemainingMillis(quest) / 1000));
            case LOCKED -> Component.translatable("corerpg_quests.state.locked");
            case EXCLUDED -> Component.translatable("corerpg_quests.state.excluded");
        };
        bits.add(status.getString());
        QuestRecord record = ClientQuests.progress().record(quest.id());
        // A repeatable quest with no progress record yet counts zero completions.
        if (quest.repeatable) bits.add(Component.translatable("corerpg_quests.gui.times_completed", record == null ? 0 : record.timesCompleted).getString());
        if (quest.optional) bits.add(Component.translatable("corerpg_quests.state.optional").getString());
        if (ClientQuests.progress().locked) bits.add(Component.translatable("corerpg_quests.gui.progress_locked").getString());
        // Status parts are joined with middots and trimmed to the panel width less 120 pixels,
        // leaving room for the claim-all button.
        g.text(font, font.plainSubstrByWidth(String.join("  ·  ", bits), w - 120), x + 10, fy, -6517122, false);

        // "Claim all" when more than one claimable reward.
        int claimable = 0;
        for (Reward r : quest.rewards) {
            // Rewards that need a choice are not counted, since they cannot be claimed without
            // picking an option.
            if (!r.needsChoice() && logic.canClaim(r, ClientQuests.self())) claimable++;
        }
        // With zero or one claimable reward the button is omitted.
        if (claimable > 1) {
            Component label = Component.translatable("corerpg_quests.gui.claim_all");
            int bw = font.width(label) + 10, bx = x + w - 8 - bw;
            boolean buttonHover = mouseX >= bx && mouseX < bx + bw && mouseY >= fy - 2 && mouseY < fy + 10;
            g.fill(bx, fy - 2, bx + bw, fy + 10, buttonHover ? -5207510 : -8757734);
            Theme.outline(g, bx, fy - 2, bw, 12, -1523366);
            g.text(font, label, bx + 5, fy, -661816, false);
            hits.add(new Hit(bx, fy - 2, bw, 12, () -> {
                screen.click();
                Services.PLATFORM.sendToServer(new Payloads.ClaimAll(quest.id()));
            }, null, null, null));
        }
    }

    // --- actions

    private void claim(Reward reward) {
        screen.click();
        // Table rewards that need a choice open a choice screen; anything else is claimed directly
        // with -1 as the choice index.
        if (reward.needsChoice() && reward instanceof TableReward tr) {
            screen.mc().gui.setScreen(new ChoiceScreen(screen, tr));
        } else {
            Services.PLATFORM.sendToServer(new Payloads.ClaimReward(reward.id(), -1));
        }
    }

    private void edit(QuestObject object) {
        screen.mc().gui.setScreen(new PropertyEditorScreen(screen, object));
    }

    private void rowMenu(QuestObject object, int index, int size) {
        var m = new ContextMenu();
        m.add(Component.translatable("corerpg_quests.gui.edit"), "edit", () -> edit(object));
        // Moves are clamped by disabling the entries: up is off for the first row and down for the
        // last one.
        m.add(Component.translatable("corerpg_quests.gui.move_up"), "arrow_left", () -> EditorActions.reorder(object.id(), index - 1)).disabled(index <= 0);
        m.add(Component.translatable("corerpg_quests.gui.move_down"), "arrow_right", () -> EditorActions.reorder(object.id(), index + 1)).disabled(index >= size - 1);
        m.add(Component.translatable("corerpg_quests.gui.copy_id"), "copy", () -> screen.mc().keyboardHandler.setClipboard(object.id()));
        m.add(Component.translatable("corerpg_quests.gui.copy"), "copy", () -> {
            EditorActions.copyObject(object);
            Minecraft.getInstance().gui.hud.setOverlayMessage(
                    Component.translatable("corerpg_quests.gui.copied_object"), false);
        });
        m.separator();
        // Delete does not act straight away but goes through the screen's confirmation step.
        m.add(Component.translatable("corerpg_quests.gui.delete"), "delete", () -> screen.confirmDelete(object)).danger();
        // Context menu follows the cursor (in GUI coordinates).
        var mc = screen.mc();
        // Converts window pixels to GUI coordinates: cursor x 1200 on a 1920-pixel window with a
        // 480-unit GUI width gives 300.
        double mx = mc.mouseHandler.xpos() * mc.getWindow().getGuiScaledWidth() / mc.getWindow().getScreenWidth();
        double my = mc.mouseHandler.ypos() * mc.getWindow().getGuiScaledHeight() / mc.getWindow().getScreenHeight();
        screen.openMenu(m, (int) mx, (int) my);
    }

    private void addTaskMenu() {
        var m = new ContextMenu();
        for (TaskType<?> type : TaskTypes.all()) {
            // One entry per registered task type, each creating a task of that type under this
            // quest.
            m.add(Component.translatable(type.translationKey()), null, () -> {
                JsonObject data = new JsonObject();
                // Only the type's short id is set; the new task's other fields are left to the
                // creation step.
                data.addProperty("type", type.shortId());
                // Called before create, so the follow-up is already registered when the creation
                // request goes out.
                EditorActions.focusNextCreated("edit");
                EditorActions.create(ObjectKind.TASK, quest.id(), data);
            });
        }
        // The menu opens near the header's right side rather than at the cursor.
        screen.openMenu(m, x + w - 120, y + 26);
    }

    private void addRewardMenu() {
        var m = new ContextMenu();
        for (RewardType<?> type : RewardTypes.all()) {
            // Same flow as the task menu, for rewards.
            m.add(Component.translatable(type.translationKey()), null, () -> {
                JsonObject data = new JsonObject();
                data.addProperty("type", type.shortId());
                EditorActions.focusNextCreated("edit");
                EditorActions.create(ObjectKind.REWARD, quest.id(), data);
            });
        }
        screen.openMenu(m, x + w - 120, y + 26);
    }

    private void openUrl(String url) {
        // Refuse anything that is not a plain http(s) URL.
        if (!url.startsWith("http://") && !url.startsWith("https://")) return;
        URI uri;
        try {
            // Malformed links make URI.create throw IllegalArgumentException, which ends the
            // method without opening anything.
            uri = URI.create(url);
        } catch (IllegalArgumentException e) {
            return;
        }
        // The link is opened only after the player confirms it in the confirmation screen.
        ConfirmLinkScreen.confirmLinkNow(screen, uri, true);
    }

    // --- input

    boolean mouseClicked(double mx, double my, int button) {
        // Clicks outside the panel are left for the owning screen to handle.
        if (!contains(mx, my)) return false;
        // Walks a snapshot of the regions from the last render; the first region under the cursor
        // with a handler for this button runs it and ends the search.
        for (Hit hit : List.copyOf(hits)) {
            if (hit.contains(mx, my)) {
                if (button == 0 && hit.left != null) { hit.left.run(); return true; }
                if (button == 1 && hit.right != null) { hit.right.run(); return true; }
            }
        }
        // A click inside the panel that matches nothing is still consumed.
        return true; // consume clicks inside the panel
    }

    /**
     * Release and drag events inside the panel are consumed without any effect.
     */
    boolean mouseReleased(double mx, double my, int button) { return contains(mx, my); }

    boolean mouseDragged(double mx, double my, int button, double dx, double dy) { return contains(mx, my); }

    boolean mouseScrolled(double mx, double my, double amount) {
        // Each scroll step moves 12 pixels; the cursor's side of the divider picks the column,
        // with no check that the cursor is inside the panel.
        if (mx < x + split) descScroll = Math.max(0, descScroll - amount * 12);
        else sideScroll = Math.max(0, sideScroll - amount * 12);
        // Always returns true, so scrolling is consumed even when the cursor is outside the panel.
        return true;
    }

    boolean keyPressed(int key, int scan, int modifiers) {
        // P goes back a page only when not already on the first page.
        if (key == 19 && page > 0) { page--; return true; }
        // O always advances; the next render clamps the page to the last one.
        if (key == 18) { page++; return true; }
        if (key == 8 && screen.editing()) { edit(quest); return true; }
        return false;
    }

    static boolean isTooltipFlagAdvanced() {
        return Minecraft.getInstance().options.advancedItemTooltips;
    }

    static TooltipFlag flag() {
        // Follows the client's advanced item tooltip setting.
        return isTooltipFlagAdvanced() ? TooltipFlag.ADVANCED : TooltipFlag.NORMAL;
    }

    static QuestBook book() {
        // Book held by ClientQuests, reached statically rather than through the owning screen.
        return ClientQuests.book();
    }
}
