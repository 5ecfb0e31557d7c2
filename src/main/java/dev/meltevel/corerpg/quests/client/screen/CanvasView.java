/*
 * Draws and drives the quest canvas. Quests, links, images and dependency lines are projected from
 * world units to screen pixels through one shared pan and zoom, and hit-testing uses the same
 * projection. A mouse gesture runs in three steps: mouseClicked picks a Drag mode and records the
 * press, mouseDragged adds up pan or move deltas, and mouseReleased commits them. On release a
 * plain click activates an object and a finished move goes to EditorActions. The selection of
 * object ids is shared by rendering, key shortcuts, context menus and clipboard copy and paste. A
 * committed move keeps its offset drawn until a newer synced version arrives.
 */
package dev.meltevel.corerpg.quests.client.screen;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import dev.meltevel.corerpg.quests.book.Chapter;
import dev.meltevel.corerpg.quests.book.ChapterImage;
import dev.meltevel.corerpg.quests.book.ClickAction;
import dev.meltevel.corerpg.quests.book.Icon;
import dev.meltevel.corerpg.quests.book.ObjectKind;
import dev.meltevel.corerpg.quests.book.Quest;
import dev.meltevel.corerpg.quests.book.QuestBook;
import dev.meltevel.corerpg.quests.book.QuestLink;
import dev.meltevel.corerpg.quests.book.QuestObject;
import dev.meltevel.corerpg.quests.book.QuestShape;
import dev.meltevel.corerpg.quests.client.ClientQuests;
import dev.meltevel.corerpg.quests.client.render.GuiIcons;
import dev.meltevel.corerpg.quests.client.render.IconRenderer;
import dev.meltevel.corerpg.quests.client.render.ShapeRenderer;
import dev.meltevel.corerpg.quests.client.render.Theme;
import dev.meltevel.corerpg.quests.client.screen.editor.PickerScreen;
import dev.meltevel.corerpg.quests.client.screen.editor.PropertyEditorScreen;
import dev.meltevel.corerpg.quests.network.Payloads;
import dev.meltevel.corerpg.quests.platform.Services;
import dev.meltevel.corerpg.quests.progress.QuestLogic;
import dev.meltevel.corerpg.quests.reward.RewardType;
import dev.meltevel.corerpg.quests.reward.RewardTypes;
import dev.meltevel.corerpg.quests.task.TaskType;
import dev.meltevel.corerpg.quests.task.TaskTypes;
import dev.meltevel.corerpg.quests.util.Ids;
import dev.meltevel.corerpg.quests.util.JsonUtil;
import dev.meltevel.corerpg.quests.util.TextUtil;

import java.net.URI;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.ConfirmLinkScreen;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.util.Util;

import org.jetbrains.annotations.Nullable;

/**
 * The quest canvas of {@link QuestBookScreen}: pan/zoom rendering, hit-testing, lines, hover info, box selection
 * and the editing drag modes.
 */
final class CanvasView {
    /**
     * Converts world units to screen pixels at zoom 1: one unit spans 24 pixels, so scale() is 24
     * × zoom, for example 36 pixels per unit at zoom 1.5.
     */
    private static final float UNIT = 24f;
    /**
     * Pixel size of a size-1 node at zoom 1. A node is drawn at effectiveSize × NODE × zoom, and
     * hit-testing uses half of that plus one pixel as its radius.
     */
    private static final float NODE = 22f;
    /**
     * Marker property written into copied JSON. Paste and the empty-area menu only accept
     * clipboard text that parses to a JSON object carrying this key.
     */
    private static final String CLIPBOARD_KEY = "corerpg_quests_clipboard";

    /**
     * The gesture in progress. PAN shifts the view, MOVE drags the selected objects and BOX draws
     * a selection rectangle. NONE means no press is being tracked, so drag and release events are
     * ignored.
     */
    private enum Drag {
        NONE, PAN, MOVE, BOX
    }

    private final QuestBookScreen screen;
    private @Nullable Chapter chapter;
    private double panX;
    private double panY;
    private double zoom = 1.0;
    /**
     * Ids of selected objects in insertion order. rebind prunes ids the book no longer resolves,
     * and copySelection takes the first selected quest in this order as the origin.
     */
    private final Set<String> selection = new LinkedHashSet<>();
    private Drag drag = Drag.NONE;
    /**
     * Press position in screen pixels. dragMoved turns true once the cursor has moved more than 3
     * pixels (horizontal plus vertical distance) from it, which is what separates a click from a
     * drag.
     */
    private double pressX;
    private double pressY;
    private boolean dragMoved;
    /**
     * Object under the cursor at a left press. It is activated on release when the gesture stayed
     * a click, and cleared after every release.
     */
    private @Nullable QuestObject pressed;
    /**
     * Accumulated, unsnapped drag of the selection in world units. It is snapped to the grid only
     * when drawn and when committed.
     */
    private double moveX;
    private double moveY;
    // optimistic move: the offset stays applied until the next synced version arrives
    private double pendingMoveX;
    private double pendingMoveY;
    private Set<String> pendingMoveIds = Set.of();
    /**
     * Value of ClientQuests.version() when the last move was committed. The pending offset is
     * applied only while the current version still equals it; the id set starts empty, so nothing
     * is offset before the first move.
     */
    private int pendingMoveVersion = -1;
    /**
     * Screen-pixel corner where a box selection started; the live cursor is the opposite corner.
     */
    private double boxX;
    private double boxY;
    /** The last hovered world position — the status bar shows it, paste targets it. */
    private double mouseUnitX;
    /**
     * Both coordinates are written only while the cursor is inside the canvas, so they keep the
     * last in-canvas position.
     */
    private double mouseUnitY;

    CanvasView(QuestBookScreen screen) {
        this.screen = screen;
    }

    /**
     * Fits the view to the chapter. Zoom and pan come from the bounding box of all links and of
     * the quests the player can see (every quest while editing). The selection and any gesture are
     * dropped first.
     */
    void reset(@Nullable Chapter chapter) {
        this.chapter = chapter;
        this.selection.clear();
        this.drag = Drag.NONE;
        if (chapter == null) {
            this.panX = this.panY = 0;
            this.zoom = 1.0;
            return;
        }
        // An autofocus id that resolves to no quest gives null, and the view then falls back to
        // centering on the bounding box.
        Quest focus = chapter.autofocus.isEmpty() ? null : chapter.book().quest(chapter.autofocus);
        List<double[]> nodes = new ArrayList<>(); // x, y, size
        QuestLogic logic = screen.logic();
        for (Quest quest : chapter.quests) {
            if (screen.editing() || logic.isVisible(quest)) {
                nodes.add(new double[]{quest.x, quest.y, quest.effectiveSize()});
            }
        }
        // Links are always measured, even broken ones or those whose target is hidden from the
        // player, unlike quests above.
        for (QuestLink link : chapter.links) {
            nodes.add(new double[]{link.x, link.y, link.effectiveSize()});
        }
        if (nodes.isEmpty()) {
            this.panX = this.panY = 0;
            this.zoom = 1.0;
            return;
        }
        // Bounding box in world units. Each node widens it by half its size on every side.
        double x0 = Double.MAX_VALUE;
        double y0 = Double.MAX_VALUE;
        double x1 = -Double.MAX_VALUE;
        double y1 = -Double.MAX_VALUE;
        for (double[] node : nodes) {
            x0 = Math.min(x0, node[0] - node[2] / 2);
            x1 = Math.max(x1, node[0] + node[2] / 2);
            y0 = Math.min(y0, node[1] - node[2] / 2);
            y1 = Math.max(y1, node[1] + node[2] / 2);
        }
        // Usable canvas with a 20-pixel margin on each side, floored at 1 so a tiny window cannot
        // give a zero or negative divisor or zoom.
        double w = Math.max(1, screen.canvasRight() - screen.canvasLeft() - 40);
        double h = Math.max(1, screen.canvasBottom() - screen.canvasTop() - 40);
        // Zoom that fits both axes, with one extra unit of padding. Example: a box 10 units wide
        // in a 320-pixel canvas gives 280 / (11 × 24) ≈ 1.06.
        double fit = Math.min(w / ((x1 - x0 + 1) * UNIT), h / ((y1 - y0 + 1) * UNIT));
        // Clamped to 0.5–1.6. The unclamped fit is kept so the next test can tell whether the
        // chapter overflows even at the minimum zoom.
        this.zoom = Math.max(0.5, Math.min(1.6, fit));
        if (focus != null && fit < 0.5) {
            // too spread out to fit: prefer the autofocus target
            this.panX = focus.x;
            this.panY = focus.y;
        } else {
            this.panX = (x0 + x1) / 2;
            this.panY = (y0 + y1) / 2;
        }
    }

    /** Rebinds to a new snapshot instance, keeping the view; the server may have deleted selected objects. */
    void rebind(Chapter chapter) {
        this.chapter = chapter;
        // Drops ids the refreshed book cannot resolve, so menu and key actions don't address
        // objects that are gone.
        this.selection.removeIf(id -> chapter.book().get(id) == null);
    }

    /**
     * The pan point is the world position shown at the canvas center, so setting it centers the
     * view there.
     */
    void centerOn(double worldX, double worldY) {
        this.panX = worldX;
        this.panY = worldY;
    }

    /**
     * Keeps zoom in 0.25–4.0, the same range mouseScrolled enforces.
     */
    void clampView() {
        this.zoom = Math.max(0.25, Math.min(4.0, this.zoom));
    }

    private double scale() {
        return UNIT * this.zoom;
    }

    private float sx(double worldX) {
        // Maps world to screen: canvas center plus the offset from the pan point times the scale.
        // Example: pan 0, zoom 1 and a canvas centered at 200 put world x 2 at 248.
        return (float) ((screen.canvasLeft() + screen.canvasRight()) / 2.0 + (worldX - this.panX) * scale());
    }

    private float sy(double worldY) {
        return (float) ((screen.canvasTop() + screen.canvasBottom()) / 2.0 + (worldY - this.panY) * scale());
    }

    private double ux(double screenX) {
        // Inverse of sx, so ux(sx(x)) gives back x. Used for the cursor coordinates, zoom
        // anchoring and the empty-area menu position.
        return this.panX + (screenX - (screen.canvasLeft() + screen.canvasRight()) / 2.0) / scale();
    }

    private double uy(double screenY) {
        return this.panY + (screenY - (screen.canvasTop() + screen.canvasBottom()) / 2.0) / scale();
    }

    private boolean inCanvas(double mouseX, double mouseY) {
        // Half-open bounds: the right and bottom edge pixels count as outside the canvas.
        return mouseX >= screen.canvasLeft() && mouseX < screen.canvasRight()
                && mouseY >= screen.canvasTop() && mouseY < screen.canvasBottom();
    }

    /** Zoom and cursor coordinates plus the selection size — the bottom status line. */
    String statusText() {
        // Locale.ROOT keeps the decimal point fixed whatever the player's locale. Example: zoom
        // 1.25 at (3.0, -2.5) prints "125%  ·  3.0, -2.5".
        String base = String.format(Locale.ROOT, "%d%%  ·  %.1f, %.1f", Math.round(this.zoom * 100),
                this.mouseUnitX, this.mouseUnitY);
        if (!this.selection.isEmpty()) {
            base = Component.translatable("corerpg_quests.gui.selected", this.selection.size()).getString()
                    + "  ·  " + base;
        }
        return base;
    }

    /** Position with the live drag offset (snapped to the grid) and any pending move applied. */
    private double objX(QuestObject object) {
        // Objects other than quests, links and images have no position here and count as 0.
        double base = switch (object) {
            case Quest quest -> quest.x;
            case QuestLink link -> link.x;
            case ChapterImage image -> image.x;
            default -> 0;
        };
        return base + offsetFor(object, true);
    }

    private double objY(QuestObject object) {
        double base = switch (object) {
            case Quest quest -> quest.y;
            case QuestLink link -> link.y;
            case ChapterImage image -> image.y;
            default -> 0;
        };
        return base + offsetFor(object, false);
    }

    /**
     * Adds up to two offsets. The live drag offset applies only to selected objects during a MOVE
     * that has passed the click threshold. The committed pending offset applies while the synced
     * version still matches the one recorded when the move was committed.
     */
    private double offsetFor(QuestObject object, boolean xAxis) {
        double offset = 0;
        if (this.drag == Drag.MOVE && this.dragMoved && this.selection.contains(object.id())) {
            offset += xAxis ? snap(this.moveX) : snap(this.moveY);
        }
        if (this.pendingMoveIds.contains(object.id())) {
            if (ClientQuests.version() != this.pendingMoveVersion) {
                this.pendingMoveIds = Set.of(); // a newer snapshot arrived; its position wins
            } else {
                offset += xAxis ? this.pendingMoveX : this.pendingMoveY;
            }
        }
        return offset;
    }

    private double snap(double value) {
        // Rounds to the book's grid step, floored at 1/16 unit. Example: with grid 0.5, 1.3
        // becomes 1.5 and 1.2 becomes 1.0.
        double grid = Math.max(0.0625, screen.book().gridScale);
        return Math.round(value / grid) * grid;
    }

    /**
     * Draws in layers inside a scissor: grid, images with negative order, dependency lines, links,
     * quests, images with order zero or more, then the box rectangle. The tooltip and the
     * empty-chapter hint come after the scissor is released.
     */
    void render(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        int x0 = screen.canvasLeft();
        int y0 = screen.canvasTop();
        int x1 = screen.canvasRight();
        int y1 = screen.canvasBottom();
        if (inCanvas(mouseX, mouseY)) {
            this.mouseUnitX = ux(mouseX);
            this.mouseUnitY = uy(mouseY);
        }
        // Clips everything drawn in world space to the canvas rectangle.
        graphics.enableScissor(x0, y0, x1, y1);
        renderGrid(graphics, x0, y0, x1, y1);
        if (this.chapter == null) {
            graphics.disableScissor();
            return;
        }

        QuestLogic logic = screen.logic();
        boolean editing = screen.editing();
        long now = Util.getMillis();
        // Sorts a copy, so the chapter's own list order is untouched. The sort is stable, so
        // images with equal order keep their list order.
        List<ChapterImage> images = new ArrayList<>(this.chapter.images);
        images.sort(Comparator.comparingInt(image -> image.order));
        for (ChapterImage image : images) {
            if (image.order < 0) {
                renderImage(graphics, image, editing);
            }
        }
        renderLines(graphics, logic, editing, now);
        // The hovered object is found once per frame and compared by identity in the loops below.
        QuestObject hovered = inCanvas(mouseX, mouseY) ? objectAt(mouseX, mouseY) : null;
        for (QuestLink link : this.chapter.links) {
            renderLink(graphics, link, logic, editing, link == hovered);
        }
        for (Quest quest : this.chapter.quests) {
            if (!editing && !logic.isVisible(quest)) continue;
            renderQuest(graphics, quest, logic, editing, quest == hovered, now);
        }
        for (ChapterImage image : images) {
            if (image.order >= 0) {
                renderImage(graphics, image, editing);
            }
        }
        if (this.drag == Drag.BOX) {
            int bx0 = (int) Math.min(this.boxX, mouseX);
            int by0 = (int) Math.min(this.boxY, mouseY);
            int bx1 = (int) Math.max(this.boxX, mouseX);
            int by1 = (int) Math.max(this.boxY, mouseY);
            graphics.fill(bx0, by0, bx1, by1, 0x30e8c15a);
            Theme.outline(graphics, bx0, by0, bx1 - bx0, by1 - by0, 0xffe8c15a);
        }
        graphics.disableScissor();

        // The tooltip is suppressed during a MOVE gesture.
        if (hovered != null && this.drag != Drag.MOVE) {
            screen.setTooltip(tooltip(hovered, logic, editing));
        }
        // The hint shows only to editors of a chapter with no quests and no links; a chapter
        // holding only images still counts as empty.
        if (this.chapter.quests.isEmpty() && this.chapter.links.isEmpty() && editing) {
            Component hint = Component.translatable("corerpg_quests.gui.empty_chapter_hint");
            int hintWidth = screen.mc().font.width(hint);
            graphics.text(screen.mc().font, hint, (x0 + x1 - hintWidth) / 2, (y0 + y1) / 2, 0xff9c8e7e, false);
        }
    }

    private void renderGrid(GuiGraphicsExtractor graphics, int x0, int y0, int x1, int y1) {
        // Dots sit on a lattice through the world origin. Editors see the book's grid step, at
        // least 0.5; players always see a 1-unit grid.
        double grid = screen.editing() ? Math.max(0.5, screen.book().gridScale) : 1.0;
        double step = grid * scale();
        // Spacing under 8 pixels is multiplied up to the first multiple that reaches 8. Example:
        // step 3 becomes 3 × ceil(8/3) = 9.
        if (step < 8) step *= Math.ceil(8 / step);
        float originX = sx(0);
        float originY = sy(0);
        // First dot at or left of the canvas edge that still lies on the lattice through the
        // origin. Example: origin 105, x0 20 and step 24 give 105 − ceil(85/24) × 24 = 9.
        double gx = originX - Math.ceil((originX - x0) / step) * step;
        double gy = originY - Math.ceil((originY - y0) / step) * step;
        int dot = screen.editing() ? 0x22e8c15a : 0x10ffffff;
        for (double px = gx; px < x1; px += step) {
            for (double py = gy; py < y1; py += step) {
                graphics.fill((int) px, (int) py, (int) px + 1, (int) py + 1, dot);
            }
        }
        // Editors get a small cross marking the world origin.
        if (screen.editing()) {
            graphics.fill((int) originX - 3, (int) originY, (int) originX + 4, (int) originY + 1, 0x40e8743b);
            graphics.fill((int) originX, (int) originY - 3, (int) originX + 1, (int) originY + 4, 0x40e8743b);
        }
    }

    /**
     * Draws one arrow per dependency from a same-chapter dependency to the quest; dependencies in
     * other chapters and unresolved ids draw nothing. Players don't see lines hidden by either
     * quest or touching an invisible quest; editors see those lines faded to alpha 64.
     */
    private void renderLines(GuiGraphicsExtractor graphics, QuestLogic logic, boolean editing, long now) {
        QuestBook book = screen.book();
        // Line width grows with zoom but never drops below 1.2 pixels.
        float thickness = (float) Math.max(1.2, 1.8 * this.zoom);
        for (Quest quest : this.chapter.quests) {
            if (!editing && !logic.isVisible(quest)) continue;
            boolean hideLines = quest.effectiveHideDependencyLines();
            for (String depId : quest.dependencies) {
                Quest dep = book.quest(depId);
                if (dep == null || dep.chapter() != this.chapter) continue;
                if (!editing && (hideLines || dep.hideDependentLines || !logic.isVisible(dep))) continue;
                float fx = sx(objX(dep));
                float fy = sy(objY(dep));
                float tx = sx(objX(quest));
                float ty = sy(objY(quest));
                float dx = tx - fx;
                float dy = ty - fy;
                float distance = (float) Math.sqrt(dx * dx + dy * dy);
                // Coincident centers give no direction to draw along, and the division by distance
                // below needs it non-zero.
                if (distance < 1) continue;
                // Pulls the endpoints back to the node edges: the start by its radius plus 1, the
                // end by its radius plus 2, so the arrowhead sits just outside the target.
                float fr = (float) (dep.effectiveSize() * NODE * this.zoom / 2) + 1;
                float tr = (float) (quest.effectiveSize() * NODE * this.zoom / 2) + 2;
                if (distance <= fr + tr) continue; // overlapping nodes: no line stub
                fx += dx / distance * fr;
                fy += dy / distance * fr;
                tx -= dx / distance * tr;
                ty -= dy / distance * tr;
                boolean fromDone = logic.isCompleted(dep);
                boolean toDone = logic.isCompleted(quest);
                // Colors are checked in this order: target completed; target ready to start with
                // its dependency done; dependency done but other requirements missing; otherwise
                // the idle color.
                int color;
                if (toDone) {
                    color = Theme.withAlpha(0xff8fc27a, 160);
                } else if (fromDone && logic.areDependenciesMet(quest)) {
                    color = Theme.withAlpha(0xffe8c15a, 208);
                } else if (fromDone) {
                    color = Theme.withAlpha(0xff8fc27a, 128);
                } else {
                    color = 0x70857870;
                }
                if (editing && (hideLines || dep.hideDependentLines)) {
                    color = Theme.withAlpha(color, 64);
                }
                // An edge whose target is ready but not done gets a faint solid base with a moving
                // dash on top. The dash phase grows with time and wraps every 100 seconds of
                // milliseconds.
                if (!toDone && fromDone && logic.areDependenciesMet(quest)) {
                    ShapeRenderer.line(graphics, fx, fy, tx, ty, thickness, Theme.withAlpha(color, 80));
                    ShapeRenderer.dashed(graphics, fx, fy, tx, ty, thickness, 5 * (float) this.zoom + 2,
                            4 * (float) this.zoom + 2, (now % 100000) / 40f * (float) this.zoom, color);
                } else {
                    ShapeRenderer.line(graphics, fx, fy, tx, ty, thickness, color);
                }
                // The arrowhead takes the original dx, dy; shortening moved both endpoints along
                // that same direction, so it still points the right way.
                ShapeRenderer.arrowHead(graphics, tx, ty, dx, dy, Math.max(5, 7 * (float) this.zoom), color);
            }
        }
    }

    /** Fill and outline color for each state. */
    private static int[] stateColors(QuestLogic.State state) {
        // The switch covers every state with no default, so adding a State constant stops
        // compilation here until it gets a color pair.
        return switch (state) {
            case LOCKED -> new int[]{0xff272122, 0xff5e5450};
            case EXCLUDED -> new int[]{0xff2a1a1a, 0xff7a3a3a};
            case COOLDOWN -> new int[]{0xff272033, 0xffb58ce6};
            case AVAILABLE -> new int[]{0xff1c2630, 0xff6fb6e0};
            case IN_PROGRESS -> new int[]{0xff33231a, 0xffe8743b};
            case CLAIMABLE -> new int[]{0xff3a3218, 0xffe8c15a};
            case COMPLETED -> new int[]{0xff1d2b1d, 0xff8fc27a};
        };
    }

    /**
     * Skips a quest whose center lies more than a full node size outside the canvas. Otherwise it
     * draws glow, selection ring, node and icon, then badges and the progress bar on a higher
     * stratum.
     */
    private void renderQuest(GuiGraphicsExtractor graphics, Quest quest, QuestLogic logic, boolean editing,
                             boolean hovered, long now) {
        float fx = sx(objX(quest));
        float fy = sy(objY(quest));
        float size = (float) (quest.effectiveSize() * NODE * this.zoom);
        if (fx + size < screen.canvasLeft() || fx - size > screen.canvasRight()
                || fy + size < screen.canvasTop() || fy - size > screen.canvasBottom()) {
            return;
        }
        QuestLogic.State state = logic.state(quest, ClientQuests.self());
        int[] colors = stateColors(state);
        int fill = colors[0];
        int line = colors[1];
        // Editors still see quests hidden from players, dimmed to 45% alpha and marked with an eye
        // badge; optional quests draw at 80%.
        boolean hiddenForPlayer = editing && !logic.isVisible(quest);
        float alpha = hiddenForPlayer ? 0.45f : quest.optional ? 0.8f : 1f;
        if (hovered) fill = Theme.mix(fill, 0xff4a3a32, 0.5f);
        QuestShape shape = quest.effectiveShape();
        // && binds tighter than ||, so CLAIMABLE always glows and AVAILABLE glows only outside
        // editing.
        if (state == QuestLogic.State.CLAIMABLE || state == QuestLogic.State.AVAILABLE && !editing) {
            // The pulse runs from 0 to 1 with a period of about 1.9 seconds, moving the glow alpha
            // between 90 and 170.
            float pulse = 0.5f + 0.5f * (float) Math.sin(now / 300.0);
            ShapeRenderer.glow(graphics, shape, fx, fy, size, Theme.withAlpha(line, (int) (90 + 80 * pulse)));
        }
        // The selection ring is an outline-only node 22% larger than the quest. Shape NONE falls
        // back to a circle so the ring still has an outline to draw.
        if (this.selection.contains(quest.id())) {
            ShapeRenderer.node(graphics, shape == QuestShape.NONE ? QuestShape.CIRCLE : shape, fx, fy,
                    size * 1.22f, 0, 0xffe8c15a);
        }
        ShapeRenderer.node(graphics, shape, fx, fy, size, applyAlpha(fill, alpha), applyAlpha(line, alpha));

        Icon icon = quest.displayIcon();
        float iconSize = (float) (size * 0.58 * quest.iconScale);
        // A shapeless quest has no frame, so its icon fills 85% of the node instead of 58%; both
        // values are scaled by the quest's iconScale.
        if (shape == QuestShape.NONE) iconSize = (float) (size * 0.85 * quest.iconScale);
        // -1 sets every channel to full, which leaves the icon untinted. Locked quests are greyed
        // only for players.
        int tint = state == QuestLogic.State.LOCKED && !editing ? 0xff8c8c8c : -1;
        IconRenderer.render(graphics, icon, fx - iconSize / 2, fy - iconSize / 2, iconSize, tint);

        // state badges on the top-right
        float badge = Math.max(7, size * 0.36f);
        // Badge anchor sits up and to the right of center. The badge size is 36% of the node, but
        // at least 7 pixels.
        float bx = fx + size * 0.3f;
        float by = fy - size * 0.52f;
        graphics.pose().pushMatrix();
        graphics.nextStratum(); // badges go on a higher stratum, above the icon
        switch (state) {
            case LOCKED -> {
                if (!quest.hideLockIcon) {
                    GuiIcons.draw(graphics, "lock", bx, by, badge * 0.9f, 0xff9c8e7e);
                }
            }
            case COOLDOWN -> GuiIcons.draw(graphics, "back", bx, by, badge * 0.9f, 0xffb58ce6);
            case CLAIMABLE -> {
                float bounce = (float) Math.abs(Math.sin(now / 250.0)) * 2f * (float) this.zoom;
                GuiIcons.draw(graphics, "exclamation", bx, by - bounce, badge, 0xffe8c15a);
            }
            case COMPLETED -> GuiIcons.draw(graphics, "check", bx, by, badge, 0xff8fc27a);
            default -> {
            }
        }
        // The pinned badge goes top-left, level with the state badge.
        if (ClientQuests.progress().isPinned(ClientQuests.self(), quest.id())) {
            GuiIcons.draw(graphics, "pinned", fx - size * 0.62f, by, badge * 0.85f, 0xffe8743b);
        }
        if (hiddenForPlayer) {
            GuiIcons.draw(graphics, "eye_off", fx - size * 0.62f, fy + size * 0.18f, badge * 0.8f, 0xff9c8e7e);
        }
        // Progress bar only on nodes at least 14 pixels wide. It sits just below the node and is
        // at least 2 pixels tall.
        if (state == QuestLogic.State.IN_PROGRESS && size >= 14) {
            float barWidth = size * 0.8f;
            int barX = (int) (fx - barWidth / 2);
            int barY = (int) (fy + size * 0.5f + 2);
            Theme.bar(graphics, barX, barY, (int) barWidth, Math.max(2, (int) (2 * this.zoom)), logic.fraction(quest), 0xffe8743b);
        }
        graphics.pose().popMatrix();
    }

    private static int applyAlpha(int color, float factor) {
        // Scales the color's own alpha byte. Example: alpha 0xff with factor 0.45 gives 114.
        return Theme.withAlpha(color, (int) ((color >>> 24) * factor));
    }

    /**
     * A broken link (no target) is drawn only for editors, in fixed error colors. Other links take
     * the target quest's state colors, with the outline partly transparent.
     */
    private void renderLink(GuiGraphicsExtractor graphics, QuestLink link, QuestLogic logic, boolean editing, boolean hovered) {
        Quest target = link.target();
        if (target == null && !editing) return;
        if (target != null && !editing && !logic.isVisible(target)) return;
        float fx = sx(objX(link));
        float fy = sy(objY(link));
        float size = (float) (link.effectiveSize() * NODE * this.zoom);
        int[] colors = target == null ? new int[]{0xff3a1a1a, 0xffd9534f} : stateColors(logic.state(target, ClientQuests.self()));
        int fill = hovered ? Theme.mix(colors[0], 0xff4a3a32, 0.5f) : colors[0];
        if (this.selection.contains(link.id())) {
            ShapeRenderer.node(graphics, link.effectiveShape() == QuestShape.NONE ? QuestShape.CIRCLE : link.effectiveShape(),
                    fx, fy, size * 1.22f, 0, 0xffe8c15a);
        }
        ShapeRenderer.node(graphics, link.effectiveShape(), fx, fy, size, fill, Theme.withAlpha(colors[1], 176));
        float iconSize = size * 0.55f;
        IconRenderer.render(graphics, link.displayIcon(), fx - iconSize / 2, fy - iconSize / 2, iconSize);
        graphics.pose().pushMatrix();
        graphics.nextStratum();
        GuiIcons.draw(graphics, "link", fx + size * 0.2f, fy + size * 0.2f, Math.max(6, size * 0.32f), 0xff6fb6e0);
        graphics.pose().popMatrix();
    }

    /** Canvas-space rectangle of a chapter image, honoring the alignment flag. */
    private float[] imageRect(ChapterImage image) {
        float width = (float) (image.width * scale());
        float height = (float) (image.height * scale());
        float fx = sx(objX(image));
        float fy = sy(objY(image));
        // Without alignToCorner the image position is its center; with it, the position is the
        // top-left corner.
        if (!image.alignToCorner) {
            fx -= width / 2;
            fy -= height / 2;
        }
        return new float[]{fx, fy, width, height};
    }

    /**
     * Draws the texture as a 256×256 region scaled to the rect and rotated about the rect center.
     * The pose order matters: move to the center, rotate, move back to the corner, then scale.
     */
    private void renderImage(GuiGraphicsExtractor graphics, ChapterImage image, boolean editing) {
        if (image.editorOnly && !editing) return;
        float[] rect = imageRect(image);
        graphics.pose().pushMatrix();
        graphics.pose().translate(rect[0] + rect[2] / 2, rect[1] + rect[3] / 2);
        if (image.rotation != 0) {
            graphics.pose().rotate((float) Math.toRadians(image.rotation));
        }
        graphics.pose().translate(-rect[2] / 2, -rect[3] / 2);
        graphics.pose().scale(rect[2] / 256f, rect[3] / 256f);
        int color = image.color;
        // Editor-only images draw at half alpha. The result is clamped to 0–255 before it is
        // packed over the RGB part of image.color.
        int alpha = Math.round(image.alpha * (image.editorOnly ? 0.5f : 1f));
        graphics.blit(RenderPipelines.GUI_TEXTURED, image.image, 0, 0, 0f, 0f,
                256, 256, 1, 1, 1, 1,
                (Math.max(0, Math.min(255, alpha)) << 24) | (color & 0xffffff));
        graphics.pose().popMatrix();
        // The selection outline follows the unrotated rect.
        if (editing && this.selection.contains(image.id())) {
            Theme.outline(graphics, (int) rect[0] - 1, (int) rect[1] - 1, (int) rect[2] + 2, (int) rect[3] + 2, 0xffe8c15a);
        }
    }

    /**
     * Tests quests first, then links, each list from its end, then images from highest order down;
     * the first hit wins.
     */
    private @Nullable QuestObject objectAt(double screenX, double screenY) {
        if (this.chapter == null) return null;
        QuestLogic logic = screen.logic();
        boolean editing = screen.editing();
        for (int i = this.chapter.quests.size() - 1; i >= 0; i--) {
            Quest quest = this.chapter.quests.get(i);
            if (!editing && !logic.isVisible(quest)) continue;
            if (inNode(screenX, screenY, objX(quest), objY(quest), quest.effectiveSize())) return quest;
        }
        for (int i = this.chapter.links.size() - 1; i >= 0; i--) {
            QuestLink link = this.chapter.links.get(i);
            Quest target = link.target();
            if (!editing && (target == null || !logic.isVisible(target))) continue;
            if (inNode(screenX, screenY, objX(link), objY(link), link.effectiveSize())) return link;
        }
        List<ChapterImage> images = new ArrayList<>(this.chapter.images);
        images.sort(Comparator.<ChapterImage>comparingInt(image -> image.order).reversed());
        for (ChapterImage image : images) {
            if (image.editorOnly && !editing) continue;
            // Players can't hit images that have no hover text and no click action, so such images
            // give no tooltip and no click.
            if (!editing && image.hover.isEmpty() && image.clickAction == ClickAction.NONE) continue;
            float[] rect = imageRect(image);
            if (screenX >= rect[0] && screenX < rect[0] + rect[2] && screenY >= rect[1] && screenY < rect[1] + rect[3]) return image;
        }
        return null;
    }

    private boolean inNode(double screenX, double screenY, double worldX, double worldY, double size) {
        // Circle test whatever the shape, with a radius of half the drawn node plus one pixel.
        // Example: size 1 at zoom 1 gives 12 pixels.
        double radius = size * NODE * this.zoom / 2 + 1;
        double dx = screenX - sx(worldX);
        double dy = screenY - sy(worldY);
        return dx * dx + dy * dy <= radius * radius;
    }

    /**
     * A link shows its target's quest lines plus the chapter the target lives in. Editors also get
     * the object kind and id, appended last.
     */
    private List<Component> tooltip(QuestObject object, QuestLogic logic, boolean editing) {
        List<Component> lines = new ArrayList<>();
        switch (object) {
            case Quest quest -> questTooltip(lines, quest, logic, editing);
            case QuestLink link -> {
                Quest target = link.target();
                if (target == null) {
                    lines.add(Component.translatable("corerpg_quests.link.broken").withStyle(ChatFormatting.RED));
                } else {
                    questTooltip(lines, target, logic, editing);
                    lines.add(Component.translatable("corerpg_quests.gui.link_from", target.chapter().displayTitle())
                            .withStyle(ChatFormatting.DARK_AQUA));
                }
            }
            case ChapterImage image -> {
                for (String line : image.hover) lines.add(TextUtil.format(line));
                if (editing) lines.add(Component.literal(image.image.toString()).withStyle(ChatFormatting.DARK_GRAY));
            }
            default -> {
            }
        }
        if (editing) {
            lines.add(Component.literal(object.kind().getSerializedName() + " " + object.id())
                    .withStyle(ChatFormatting.DARK_GRAY));
        }
        return lines;
    }

    private void questTooltip(List<Component> lines, Quest quest, QuestLogic logic, boolean editing) {
        QuestLogic.State state = logic.state(quest, ClientQuests.self());
        // The title keeps its own color if it has one; otherwise it takes the state's outline
        // color with the alpha byte removed.
        lines.add(quest.displayTitle().copy().withStyle(style ->
                style.getColor() == null ? style.withColor(stateColors(state)[1] & 0xffffff) : style));
        if (!quest.subtitle.isBlank()) {
            lines.add(TextUtil.format(quest.subtitle).copy().withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
        }
        MutableComponent status = switch (state) {
            case LOCKED -> Component.translatable("corerpg_quests.state.locked");
            case EXCLUDED -> Component.translatable("corerpg_quests.state.excluded");
            // Cooldown is shown in whole seconds: milliseconds divided by 1000, truncated.
            case COOLDOWN -> Component.translatable("corerpg_quests.state.cooldown",
                    TextUtil.duration(logic.cooldownRemainingMillis(quest) / 1000));
            case AVAILABLE -> Component.translatable("corerpg_quests.state.available");
            // The percentage is floored, so 99.9% progress shows 99.
            case IN_PROGRESS -> Component.translatable("corerpg_quests.state.in_progress",
                    (int) Math.floor(logic.fraction(quest) * 100));
            case CLAIMABLE -> Component.translatable("corerpg_quests.state.claimable");
            case COMPLETED -> Component.translatable("corerpg_quests.state.completed");
        };
        lines.add(status.withStyle(style -> style.withColor(stateColors(state)[1] & 0xffffff)));
        if (quest.optional) lines.add(Component.translatable("corerpg_quests.state.optional").withStyle(ChatFormatting.DARK_PURPLE));
        if (quest.repeatable) lines.add(Component.translatable("corerpg_quests.state.repeatable").withStyle(ChatFormatting.DARK_PURPLE));
        if (editing) lines.add(Component.translatable("corerpg_quests.gui.quest_menu_hint").withStyle(ChatFormatting.DARK_GRAY));
    }

    /**
     * Starts a gesture. The right button opens a context menu, the middle button starts a pan, and
     * the left button chooses between box select, pan, dependency toggle, shift-toggle and move.
     * Returns false outside the canvas, without a chapter, or for other buttons.
     */
    boolean mouseClicked(double screenX, double screenY, int button) {
        if (!inCanvas(screenX, screenY) || this.chapter == null) return false;
        QuestObject object = objectAt(screenX, screenY);
        boolean editing = screen.editing();
        if (button == 1) { // right button
            if (object != null) {
                // Right-clicking an unselected object makes it the only selection, so menu actions
                // that work on the selection hit it; right-clicking an already selected object
                // keeps the group.
                if (editing && !this.selection.contains(object.id())) {
                    this.selection.clear();
                    this.selection.add(object.id());
                }
                screen.openMenu(objectMenu(object), (int) screenX, (int) screenY);
            } else if (editing) {
                // The menu receives world coordinates, so objects it creates land under the
                // cursor.
                screen.openMenu(emptyMenu(ux(screenX), uy(screenY)), (int) screenX, (int) screenY);
            }
            return true;
        }
        if (button == 2) { // middle button
            this.drag = Drag.PAN;
            this.pressX = screenX;
            this.pressY = screenY;
            this.dragMoved = false;
            this.pressed = null;
            return true;
        }
        if (button != 0) return false; // only the left button remains
        // Per-press state is reset here. moveX and moveY must restart at zero, or the previous
        // drag's offset would be added again.
        this.pressX = screenX;
        this.pressY = screenY;
        this.dragMoved = false;
        this.pressed = object;
        this.moveX = 0;
        this.moveY = 0;
        // On empty space, shift in edit mode starts a box selection and anything else pans. A pan
        // released without moving clears the selection for editors.
        if (object == null) {
            if (editing && Minecraft.getInstance().hasShiftDown()) {
                this.drag = Drag.BOX;
                this.boxX = screenX;
                this.boxY = screenY;
            } else {
                this.drag = Drag.PAN;
            }
            return true;
        }
        if (editing) {
            // Ctrl-clicking an unselected quest while something is selected toggles dependency
            // edges from each selected quest to it, and starts no gesture.
            if (Minecraft.getInstance().hasControlDown()
                    && object instanceof Quest target
                    && !this.selection.isEmpty()
                    && !this.selection.contains(target.id())) {
                toggleDependencies(target);
                this.drag = Drag.NONE;
                return true;
            }
            // Shift-click toggles membership without starting a drag.
            if (Minecraft.getInstance().hasShiftDown()) {
                if (!this.selection.remove(object.id())) this.selection.add(object.id());
                this.drag = Drag.NONE;
                return true;
            }
            // Pressing an already selected object keeps the group, so the whole selection moves
            // together.
            if (!this.selection.contains(object.id())) {
                this.selection.clear();
                this.selection.add(object.id());
            }
            this.drag = Drag.MOVE;
        } else {
            // Players pan even when pressing an object; a release without movement then activates
            // it.
            this.drag = Drag.PAN;
        }
        return true;
    }

    /**
     * dragX and dragY are pixel deltas since the last event. Dividing by scale turns them into
     * world units, and pan subtracts them so the content follows the cursor.
     */
    boolean mouseDragged(double screenX, double screenY, int button, double dragX, double dragY) {
        if (this.drag == Drag.NONE) return false;
        // Once past 3 pixels from the press, the gesture stays a drag even if the cursor comes
        // back.
        if (Math.abs(screenX - this.pressX) + Math.abs(screenY - this.pressY) > 3) {
            this.dragMoved = true;
        }
        switch (this.drag) {
            case PAN -> {
                this.panX -= dragX / scale();
                this.panY -= dragY / scale();
            }
            case MOVE -> {
                this.moveX += dragX / scale();
                this.moveY += dragY / scale();
            }
            default -> {
            }
        }
        return true;
    }

    boolean mouseReleased(double screenX, double screenY, int button) {
        // The mode is cleared before anything else, so offsetFor stops applying the live drag
        // offset from here on.
        Drag was = this.drag;
        this.drag = Drag.NONE;
        if (was == Drag.NONE) return false;
        boolean editing = screen.editing();
        switch (was) {
            case PAN -> {
                // Only a left-button click activates or deselects; a middle-button pan never does.
                if (!this.dragMoved && button == 0) {
                    if (this.pressed != null) activate(this.pressed);
                    else if (editing) this.selection.clear();
                }
            }
            case MOVE -> {
                if (this.dragMoved) {
                    double dx = snap(this.moveX);
                    double dy = snap(this.moveY);
                    // A drag that snaps to a zero offset sends nothing.
                    if (dx != 0 || dy != 0) {
                        // The snapped offset is stored with the current version, so the objects
                        // are drawn at their new spot until the server's updated snapshot replaces
                        // them; otherwise they would show at the old positions until then.
                        this.pendingMoveIds = new HashSet<>(this.selection);
                        this.pendingMoveX = dx;
                        this.pendingMoveY = dy;
                        this.pendingMoveVersion = ClientQuests.version();
                        EditorActions.move(new ArrayList<>(this.selection), dx, dy);
                    }
                } else if (this.pressed != null) {
                    activate(this.pressed);
                }
            }
            // Box select adds to the existing selection and tests only node centers; images are
            // never box-selected.
            case BOX -> {
                double x0 = Math.min(this.boxX, screenX);
                double x1 = Math.max(this.boxX, screenX);
                double y0 = Math.min(this.boxY, screenY);
                double y1 = Math.max(this.boxY, screenY);
                for (Quest quest : this.chapter.quests) {
                    if (inBox(quest, x0, y0, x1, y1)) this.selection.add(quest.id());
                }
                for (QuestLink link : this.chapter.links) {
                    if (inBox(link, x0, y0, x1, y1)) this.selection.add(link.id());
                }
            }
            default -> {
            }
        }
        // Cleared for every mode, so a stale press cannot be activated by a later gesture.
        this.pressed = null;
        return true;
    }

    private boolean inBox(QuestObject object, double x0, double y0, double x1, double y1) {
        // Uses centers including any pending offset; a node partly inside the box counts only if
        // its center is inside.
        float fx = sx(objX(object));
        float fy = sy(objY(object));
        return fx >= x0 && fx <= x1 && fy >= y0 && fy <= y1;
    }

    /**
     * A quest opens directly. A link switches to its target's chapter, centers on the target and
     * opens it. A broken link does nothing beyond screen.click().
     */
    private void activate(QuestObject object) {
        screen.click();
        switch (object) {
            case Quest quest -> screen.openQuest(quest);
            case QuestLink link -> {
                Quest target = link.target();
                if (target != null) {
                    screen.selectChapter(target.chapter());
                    // Centers on the target's stored position, without any pending offset.
                    centerOn(target.x, target.y);
                    screen.openQuest(target);
                }
            }
            case ChapterImage image -> runClickAction(image);
            default -> {
            }
        }
    }

    private void runClickAction(ChapterImage image) {
        Minecraft mc = screen.mc();
        switch (image.clickAction) {
            // OPEN_QUEST and OPEN_CHAPTER both pass the stored id to screen.focus.
            case OPEN_QUEST -> screen.focus(image.clickData);
            case OPEN_CHAPTER -> screen.focus(image.clickData);
            case OPEN_URL -> {
                String url = image.clickData;
                URI uri = null;
                try {
                    // A malformed URL leaves uri null, and the click then does nothing.
                    uri = URI.create(url);
                } catch (IllegalArgumentException ignored) {
                }
                if (uri != null && (url.startsWith("https://") || url.startsWith("http://"))) {
                    // only web links, and only after the player confirms
                    ConfirmLinkScreen.confirmLinkNow(screen, uri, true);
                }
            }
            case RUN_COMMAND -> {
                if (mc.player != null && !image.clickData.isBlank()) {
                    // A leading slash is stripped before the command is sent.
                    String command = image.clickData.startsWith("/") ? image.clickData.substring(1) : image.clickData;
                    mc.player.connection.sendCommand(command);
                }
            }
            default -> {
            }
        }
    }

    /**
     * Zooms by a factor of 1.15 per scroll step, clamped to 0.25–4.0, while keeping the world
     * point under the cursor fixed. The pan is shifted by how far that point moved. Example: one
     * step up from zoom 1 gives 1.15.
     */
    boolean mouseScrolled(double screenX, double screenY, double scrollY) {
        if (!inCanvas(screenX, screenY) || scrollY == 0) return false;
        double beforeX = ux(screenX);
        double beforeY = uy(screenY);
        this.zoom = Math.max(0.25, Math.min(4.0, this.zoom * Math.pow(1.15, scrollY)));
        this.panX += beforeX - ux(screenX);
        this.panY += beforeY - uy(screenY);
        return true;
    }

    /**
     * Editor shortcuts only. A matched letter pressed without ctrl leaves its case and reaches the
     * final false, so the key stays available to other handlers.
     */
    boolean keyPressed(int key, int scanCode, int modifiers) {
        boolean ctrl = Minecraft.getInstance().hasControlDown();
        if (!screen.editing() || this.chapter == null) return false;
        switch (key) {
            case 4 -> { // A: select all
                if (ctrl) {
                    this.chapter.quests.forEach(quest -> this.selection.add(quest.id()));
                    this.chapter.links.forEach(link -> this.selection.add(link.id()));
                    return true;
                }
            }
            case 6 -> { // C: copy
                if (ctrl) {
                    copySelection();
                    return true;
                }
            }
            case 7 -> { // D: duplicate at the cursor
                if (ctrl) {
                    copySelection();
                    paste(this.mouseUnitX, this.mouseUnitY);
                    return true;
                }
            }
            case 25 -> { // V: paste
                if (ctrl) {
                    paste(this.mouseUnitX, this.mouseUnitY);
                    return true;
                }
            }
            case 42, 76 -> { // backspace, delete
                deleteSelection();
                // Returns whether anything was selected; the deletion itself waits for the confirm
                // screen.
                return !this.selection.isEmpty();
            }
            case 79, 80, 81, 82 -> { // right, left, down, up
                if (this.selection.isEmpty()) return false;
                // Arrow nudges move by one grid step and go straight to EditorActions, without a
                // pending offset.
                double step = Math.max(0.0625, screen.book().gridScale);
                double dx = key == 80 ? -step : key == 79 ? step : 0;
                double dy = key == 82 ? -step : key == 81 ? step : 0;
                EditorActions.move(new ArrayList<>(this.selection), dx, dy);
                return true;
            }
            case 8 -> { // E: edit the single selected object
                if (this.selection.size() == 1) {
                    // The id is looked up in the book, so an id that no longer resolves falls
                    // through to false.
                    QuestObject object = screen.book().get(this.selection.iterator().next());
                    if (object != null) {
                        screen.mc().gui.setScreen(new PropertyEditorScreen(screen, object));
                        return true;
                    }
                }
            }
            default -> {
            }
        }
        return false;
    }

    // ---- selection actions and clipboard (quest JSONs with fresh ids) ----------------------------

    private void toggleDependencies(Quest target) {
        // Adds each selected quest other than the target to the target's dependencies if missing,
        // and removes it if present; links and images in the selection are skipped. The target is
        // changed in place and then sent as one update.
        boolean changed = false;
        for (String id : this.selection) {
            if (!(screen.book().get(id) instanceof Quest source) || source == target) continue;
            if (!target.dependencies.remove(source.id())) target.dependencies.add(source.id());
            changed = true;
        }
        if (changed) EditorActions.update(target);
    }

    /**
     * Copies the ids before the confirm screen opens, so later selection changes don't alter what
     * gets deleted. The book screen is restored whether or not the player confirms.
     */
    private void deleteSelection() {
        if (this.selection.isEmpty()) return;
        List<String> ids = new ArrayList<>(this.selection);
        Minecraft mc = screen.mc();
        mc.gui.setScreen(new ConfirmScreen(confirmed -> {
            if (confirmed) {
                for (String id : ids) EditorActions.delete(id);
                this.selection.clear();
            }
            mc.gui.setScreen(screen);
        }, Component.translatable("corerpg_quests.gui.delete_selected", ids.size()),
                Component.translatable("corerpg_quests.gui.cannot_undo")));
    }

    private List<Quest> selectedQuests() {
        // Keeps only quests, in selection order; links and images are dropped.
        List<Quest> result = new ArrayList<>();
        for (String id : this.selection) {
            if (screen.book().get(id) instanceof Quest quest) result.add(quest);
        }
        return result;
    }

    /** Bulk paste into the selection and the undo entry for the last one, for the context menus. */
    private void addBulkPaste(ContextMenu menu) {
        // The paste entry needs both a copied task or reward and at least one selected quest, and
        // its label names which kind will be pasted.
        EditorActions.CopiedObject copied = EditorActions.copiedObject();
        List<Quest> targets = selectedQuests();
        if (copied != null && !targets.isEmpty()) {
            String key = copied.kind() == ObjectKind.TASK
                    ? "corerpg_quests.gui.paste_task_into" : "corerpg_quests.gui.paste_reward_into";
            menu.add(Component.translatable(key, targets.size()), "copy",
                    () -> confirmBulkPaste(copied, targets));
        }
        // The undo entry appears whenever the last bulk paste count is positive, whatever the
        // current selection.
        int undo = EditorActions.lastBulkPasteCount();
        if (undo > 0) {
            menu.add(Component.translatable("corerpg_quests.gui.undo_bulk_paste", undo), "back",
                    () -> confirmUndoBulkPaste(undo));
        }
    }

    /** Asks before pasting; reward pastes warn when some targets are already completed. */
    private void confirmBulkPaste(EditorActions.CopiedObject copied, List<Quest> targets) {
        boolean task = copied.kind() == ObjectKind.TASK;
        // Completed targets are counted only to pick the warning text for rewards; task pastes
        // always get the undo hint.
        int completed = 0;
        QuestLogic logic = screen.logic();
        for (Quest quest : targets) {
            if (logic.isCompleted(quest)) completed++;
        }
        Component title = Component.translatable(task ? "corerpg_quests.gui.paste_task_confirm"
                : "corerpg_quests.gui.paste_reward_confirm", targets.size());
        Component detail = !task && completed > 0
                ? Component.translatable("corerpg_quests.gui.paste_reward_completed_warning", completed)
                : Component.translatable("corerpg_quests.gui.paste_undo_hint");
        // Ids are captured now, so the paste goes to these quests even if the selection changes
        // before confirming.
        List<String> ids = new ArrayList<>();
        targets.forEach(quest -> ids.add(quest.id()));
        Minecraft mc = screen.mc();
        mc.gui.setScreen(new ConfirmScreen(confirmed -> {
            if (confirmed) EditorActions.pasteInto(copied, ids);
            mc.gui.setScreen(screen);
        }, title, detail));
    }

    private void confirmUndoBulkPaste(int count) {
        Minecraft mc = screen.mc();
        mc.gui.setScreen(new ConfirmScreen(confirmed -> {
            if (confirmed) EditorActions.undoLastBulkPaste();
            mc.gui.setScreen(screen);
        }, Component.translatable("corerpg_quests.gui.undo_bulk_paste_confirm", count),
                Component.translatable("corerpg_quests.gui.cannot_undo")));
    }

    /**
     * Copies only quests. Positions are stored relative to the first selected quest, which lands
     * at (0, 0), so the group keeps its layout. Example: quests at (4, 2) and (6, 5) are stored as
     * (0, 0) and (2, 3).
     */
    private void copySelection() {
        if (this.selection.isEmpty()) return;
        JsonObject clip = new JsonObject();
        clip.addProperty(CLIPBOARD_KEY, 1);
        JsonArray quests = new JsonArray();
        // NaN marks that no origin quest has been found yet.
        double ox = Double.NaN;
        double oy = Double.NaN;
        for (String id : this.selection) {
            if (!(screen.book().get(id) instanceof Quest quest)) continue;
            if (Double.isNaN(ox)) {
                ox = quest.x;
                oy = quest.y;
            }
            JsonObject json = quest.toJson(ClientQuests.ctx());
            json.addProperty("x", quest.x - ox);
            json.addProperty("y", quest.y - oy);
            quests.add(json);
        }
        clip.add("quests", quests);
        screen.mc().keyboardHandler.setClipboard(JsonUtil.COMPACT.toJson(clip));
        // The message counts the quests copied, which can be fewer than the selection when links
        // or images were selected.
        Minecraft.getInstance().gui.hud.setOverlayMessage(
                Component.translatable("corerpg_quests.gui.copied", quests.size()), false);
    }

    private boolean clipboardHasQuests() {
        try {
            // Any parse failure counts as no quests, and so does JSON without the marker key.
            JsonElement parsed = JsonUtil.parse(screen.mc().keyboardHandler.getClipboard());
            return parsed.isJsonObject() && parsed.getAsJsonObject().has(CLIPBOARD_KEY);
        } catch (RuntimeException ignored) {
            return false;
        }
    }

    /**
     * Gives every pasted quest, task and reward a fresh id and rewrites dependencies between
     * pasted quests through the old-to-new map. It then places the relative positions around the
     * grid-snapped target point, creates each quest, and makes the pasted quests the new
     * selection.
     */
    private void paste(double atX, double atY) {
        if (this.chapter == null) return;
        JsonObject clip;
        try {
            JsonElement parsed = JsonUtil.parse(screen.mc().keyboardHandler.getClipboard());
            if (!parsed.isJsonObject() || !parsed.getAsJsonObject().has(CLIPBOARD_KEY)) return;
            clip = parsed.getAsJsonObject();
        } catch (RuntimeException ignored) {
            return;
        }
        QuestBook book = screen.book();
        Set<String> used = new HashSet<>();
        Map<String, String> remap = new HashMap<>();
        List<JsonObject> quests = new ArrayList<>();
        for (JsonElement element : clip.getAsJsonArray("quests")) {
            // deepCopy leaves the parsed clipboard object unchanged while ids are rewritten.
            JsonObject quest = element.getAsJsonObject().deepCopy();
            renew(quest, book, used, remap);
            for (String listKey : new String[]{"tasks", "rewards"}) {
                if (quest.has(listKey)) {
                    for (JsonElement entry : quest.getAsJsonArray(listKey)) {
                        renew(entry.getAsJsonObject(), book, used, remap);
                    }
                }
            }
            quests.add(quest);
        }
        double grid = Math.max(0.0625, book.gridScale);
        double baseX = Math.round(atX / grid) * grid;
        double baseY = Math.round(atY / grid) * grid;
        this.selection.clear();
        for (JsonObject quest : quests) {
            if (quest.has("dependencies")) {
                JsonArray dependencies = new JsonArray();
                for (JsonElement dep : quest.getAsJsonArray("dependencies")) {
                    // Dependencies on quests outside the paste keep their original id. Example:
                    // with remap {a→x}, the list [a, b] becomes [x, b].
                    dependencies.add(remap.getOrDefault(dep.getAsString(), dep.getAsString()));
                }
                quest.add("dependencies", dependencies);
            }
            quest.addProperty("x", baseX + (quest.has("x") ? quest.get("x").getAsDouble() : 0));
            quest.addProperty("y", baseY + (quest.has("y") ? quest.get("y").getAsDouble() : 0));
            // Quests are created in clipboard order, so a remapped dependency can name a quest
            // created later in this loop.
            EditorActions.create(ObjectKind.QUEST, this.chapter.id(), quest);
            this.selection.add(quest.get("id").getAsString());
        }
    }

    /**
     * Draws random ids until one is free in the book and not already given out in this paste. It
     * then records the old id against the new one and overwrites the object's id.
     */
    private static void renew(JsonObject object, QuestBook book, Set<String> used, Map<String, String> remap) {
        String fresh;
        do {
            fresh = Ids.random();
        } while (book.isIdTaken(fresh) || !used.add(fresh));
        remap.put(JsonUtil.getString(object, "id", ""), fresh);
        object.addProperty("id", fresh);
    }

    // ---- context menus ---------------------------------------------------------------------------

    private ContextMenu objectMenu(QuestObject object) {
        // Builds the right-click menu. Player entries come first; the editor block follows after a
        // separator only while editing.
        ContextMenu menu = new ContextMenu();
        Minecraft mc = screen.mc();
        boolean editing = screen.editing();
        switch (object) {
            case Quest quest -> {
                menu.add(Component.translatable("corerpg_quests.gui.open"), "book", () -> screen.openQuest(quest));
                boolean pinned = ClientQuests.progress().isPinned(ClientQuests.self(), quest.id());
                menu.add(Component.translatable(pinned ? "corerpg_quests.gui.unpin" : "corerpg_quests.gui.pin"),
                        pinned ? "pin" : "pinned",
                        () -> Services.PLATFORM.sendToServer(new Payloads.PinQuest(quest.id(), !pinned)));
                if (screen.logic().hasUnclaimedRewards(quest, ClientQuests.self())) {
                    menu.add(Component.translatable("corerpg_quests.gui.claim_all"), "claim_all",
                            () -> Services.PLATFORM.sendToServer(new Payloads.ClaimAll(quest.id())));
                }
                if (!editing) break;
                menu.separator();
                menu.add(Component.translatable("corerpg_quests.gui.edit"), "edit",
                        () -> mc.gui.setScreen(new PropertyEditorScreen(screen, quest)));

                // add returns the entry, which then receives one child per registered type.
                ContextMenu.Entry addTask = menu.add(Component.translatable("corerpg_quests.gui.add_task"), "add", null);
                for (TaskType<?> type : TaskTypes.all()) {
                    addTask.add(Component.translatable(type.translationKey()), null, () -> addTask(quest, type));
                }
                ContextMenu.Entry addReward = menu.add(Component.translatable("corerpg_quests.gui.add_reward"), "gift", null);
                for (RewardType<?> type : RewardTypes.all()) {
                    addReward.add(Component.translatable(type.translationKey()), null, () -> addReward(quest, type));
                }
                ContextMenu.Entry move = menu.add(Component.translatable("corerpg_quests.gui.move_to_chapter"), "move", null);
                for (Chapter target : screen.book().chapters) {
                    if (target != this.chapter) {
                        // Moves the whole selection, or only this quest when the selection is
                        // empty; the selection is read when the entry is clicked.
                        move.add(target.displayTitle(), null,
                                () -> EditorActions.moveToChapter(
                                        new ArrayList<>(this.selection.isEmpty() ? List.of(quest.id()) : this.selection),
                                        target.id()));
                    }
                }
                // Autofocus is set on the local chapter object, then pushed as a chapter update.
                menu.add(Component.translatable("corerpg_quests.gui.set_autofocus"), "star", () -> {
                    this.chapter.autofocus = quest.id();
                    EditorActions.update(this.chapter);
                });
                if (!quest.dependencies.isEmpty()) {
                    menu.add(Component.translatable("corerpg_quests.gui.clear_dependencies"), "link", () -> {
                        quest.dependencies.clear();
                        EditorActions.update(quest);
                    });
                }
                menu.separator();
                menu.add(Component.translatable("corerpg_quests.gui.copy"), "copy", this::copySelection);
                addBulkPaste(menu);
                menu.add(Component.translatable("corerpg_quests.gui.copy_id"), "copy",
                        () -> mc.keyboardHandler.setClipboard(quest.id()));
                menu.add(Component.translatable("corerpg_quests.gui.complete_for_team"), "check",
                        () -> EditorActions.changeProgress(quest.id(), true));
                menu.add(Component.translatable("corerpg_quests.gui.reset_for_team"), "back",
                        () -> EditorActions.changeProgress(quest.id(), false));
                menu.separator();
                // Delete acts on the whole selection, which includes this object after the
                // right-click.
                menu.add(Component.translatable("corerpg_quests.gui.delete"), "delete", this::deleteSelection).danger();
            }
            case QuestLink link -> {
                Quest target = link.target();
                if (target != null) {
                    menu.add(Component.translatable("corerpg_quests.gui.go_to_quest"), "link", () -> activate(link));
                }
                if (editing) {
                    menu.add(Component.translatable("corerpg_quests.gui.edit"), "edit",
                            () -> mc.gui.setScreen(new PropertyEditorScreen(screen, link)));
                    menu.separator();
                    menu.add(Component.translatable("corerpg_quests.gui.delete"), "delete", this::deleteSelection).danger();
                }
            }
            case ChapterImage image -> {
                if (editing) {
                    menu.add(Component.translatable("corerpg_quests.gui.edit"), "edit",
                            () -> mc.gui.setScreen(new PropertyEditorScreen(screen, image)));
                    menu.add(Component.translatable("corerpg_quests.gui.delete"), "delete", this::deleteSelection).danger();
                }
            }
            default -> {
            }
        }
        return menu;
    }

    /**
     * Snaps the position once, when the menu is built, and the new quest, link and image entries
     * all use it; paste receives the raw position and snaps it the same way itself.
     */
    private ContextMenu emptyMenu(double atX, double atY) {
        ContextMenu menu = new ContextMenu();
        Minecraft mc = screen.mc();
        double grid = Math.max(0.0625, screen.book().gridScale);
        double x = Math.round(atX / grid) * grid;
        double y = Math.round(atY / grid) * grid;
        menu.add(Component.translatable("corerpg_quests.gui.new_quest"), "add", () -> {
            JsonObject data = new JsonObject();
            data.addProperty("title", "New Quest");
            data.addProperty("x", x);
            data.addProperty("y", y);
            // Called before create, so it applies to the object that the create call produces.
            EditorActions.focusNextCreated("edit");
            EditorActions.create(ObjectKind.QUEST, this.chapter.id(), data);
        });
        menu.add(Component.translatable("corerpg_quests.gui.new_link"), "link", () -> mc.gui.setScreen(
                PickerScreen.quests(screen, Component.translatable("corerpg_quests.gui.pick_quest"),
                        screen.book(), quest -> {
                            JsonObject data = new JsonObject();
                            data.addProperty("quest", quest.id());
                            data.addProperty("x", x);
                            data.addProperty("y", y);
                            EditorActions.create(ObjectKind.LINK, this.chapter.id(), data);
                        })));
        menu.add(Component.translatable("corerpg_quests.gui.new_image"), "image", () -> {
            JsonObject data = new JsonObject();
            data.addProperty("x", x);
            data.addProperty("y", y);
            EditorActions.focusNextCreated("edit");
            EditorActions.create(ObjectKind.IMAGE, this.chapter.id(), data);
        });
        // The paste entry is offered only when the clipboard carries the marker key, checked when
        // the menu opens.
        if (clipboardHasQuests()) {
            menu.add(Component.translatable("corerpg_quests.gui.paste"), "copy", () -> paste(atX, atY));
        }
        addBulkPaste(menu);
        menu.separator();
        menu.add(Component.translatable("corerpg_quests.gui.edit_chapter"), "settings",
                () -> mc.gui.setScreen(new PropertyEditorScreen(screen, this.chapter)));
        return menu;
    }

    /**
     * Creates a task of the chosen type under the quest, with the type given only by its short id.
     */
    private void addTask(Quest quest, TaskType<?> type) {
        JsonObject data = new JsonObject();
        data.addProperty("type", type.shortId());
        EditorActions.focusNextCreated("edit");
        EditorActions.create(ObjectKind.TASK, quest.id(), data);
    }

    /**
     * Same as addTask, but creates a reward of the chosen type.
     */
    private void addReward(Quest quest, RewardType<?> type) {
        JsonObject data = new JsonObject();
        data.addProperty("type", type.shortId());
        EditorActions.focusNextCreated("edit");
        EditorActions.create(ObjectKind.REWARD, quest.id(), data);
    }
}
