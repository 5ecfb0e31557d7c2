/*
 * Holds one chapter's quests, links and images together with its appearance, visibility and
 * behaviour settings. defineProps registers every setting as a named getter/setter pair, and
 * writeChildren and readChildren carry the three child lists to and from JSON. read builds a
 * chapter by setting its id before fromJson fills in the rest. The effective methods resolve the
 * chapter's own defaults against the owning book, so they need a non-null book.
 */
package dev.meltevel.corerpg.quests.book;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import dev.meltevel.corerpg.quests.schema.JsonCtx;
import dev.meltevel.corerpg.quests.schema.Props;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Items;

/**
 * A chapter: quests, links, images, plus per-chapter appearance/behaviour settings.
 */
public final class Chapter extends QuestObject {
    /**
     * Owning book; the effective methods dereference it directly, so a chapter built with a null
     * book throws a NullPointerException there.
     */
    QuestBook book;

    public List<String> subtitle = new ArrayList<>();
    /** Group id. */
    public String group = "";
    public boolean alwaysInvisible = false;

    // ---- appearance defaults ----
    public QuestShape defaultQuestShape = QuestShape.DEFAULT;
    /**
     * Zero means unset: effectiveQuestSize uses this value only when it is above zero, otherwise
     * it uses the book's size.
     */
    public double defaultQuestSize = 0.0;
    public boolean defaultHideDependencyLines = false;

    // ---- behaviour settings ----
    public ProgressionMode progressionMode = ProgressionMode.DEFAULT;
    public Tristate consumeItems = Tristate.DEFAULT;
    public Tristate requireSequentialTasks = Tristate.DEFAULT;
    public boolean hideQuestDetailsUntilStartable = false;
    public boolean hideQuestUntilDepsComplete = false;
    public boolean hideQuestUntilDepsVisible = false;
    public boolean hideTextUntilComplete = false;
    /** Id of an object to focus. */
    public String autofocus = "";
    /** Chapter-wide minimum width. */
    public int defaultMinWidth = 0;

    /**
     * Final lists that readChildren clears and refills in place, so any reference held to them
     * stays the live list across reloads.
     */
    public final List<Quest> quests = new ArrayList<>();
    public final List<QuestLink> links = new ArrayList<>();
    public final List<ChapterImage> images = new ArrayList<>();

    public Chapter(QuestBook book) {
        this.book = book;
    }

    @Override
    public ObjectKind kind() {
        return ObjectKind.CHAPTER;
    }

    @Override
    public QuestBook book() {
        return book;
    }

    @Override
    protected Component defaultTitle() {
        return Component.translatable("corerpg_quests.chapter");
    }

    @Override
    protected Icon defaultIcon() {
        // Takes the first quest in list order with a non-empty display icon; with no quests, or
        // only empty icons, the chapter falls back to a book item.
        for (Quest q : quests) {
            Icon i = q.displayIcon();
            if (!i.isEmpty()) return i;
        }
        return Icon.of(Items.BOOK);
    }

    @Override
    protected void defineProps(Props p) {
        // Base-class properties are registered before the chapter's own.
        super.defineProps(p);
        p.text("subtitle", () -> subtitle, v -> subtitle = v);
        p.id("group", () -> group, v -> group = v);

        // Properties registered after each category call appear to be grouped under that category.
        p.category("appearance");
        p.enumValue("default_quest_shape", QuestShape.class, QuestShape.DEFAULT,
                () -> defaultQuestShape, v -> defaultQuestShape = v);
        // Range 0 to 8; the default of 0 is the unset value that effectiveQuestSize replaces with
        // the book's size.
        p.decimal("default_quest_size", 0.0, 0.0, 8.0, () -> defaultQuestSize, v -> defaultQuestSize = v);
        // Accepts widths from 0 to 3000, default 0.
        p.integer("default_min_width", 0, 0, 3000, () -> defaultMinWidth, v -> defaultMinWidth = v);
        p.bool("default_hide_dependency_lines", false,
                () -> defaultHideDependencyLines, v -> defaultHideDependencyLines = v);

        p.category("visibility");
        p.bool("always_invisible", false, () -> alwaysInvisible, v -> alwaysInvisible = v);
        p.bool("hide_quest_details_until_startable", false,
                () -> hideQuestDetailsUntilStartable, v -> hideQuestDetailsUntilStartable = v);
        p.bool("hide_quest_until_deps_complete", false,
                () -> hideQuestUntilDepsComplete, v -> hideQuestUntilDepsComplete = v);
        p.bool("hide_quest_until_deps_visible", false,
                () -> hideQuestUntilDepsVisible, v -> hideQuestUntilDepsVisible = v);
        p.bool("hide_text_until_complete", false,
                () -> hideTextUntilComplete, v -> hideTextUntilComplete = v);

        p.category("misc");
        p.enumValue("progression_mode", ProgressionMode.class, ProgressionMode.DEFAULT,
                () -> progressionMode, v -> progressionMode = v);
        p.enumValue("consume_items", Tristate.class, Tristate.DEFAULT,
                () -> consumeItems, v -> consumeItems = v);
        p.enumValue("require_sequential_tasks", Tristate.class, Tristate.DEFAULT,
                () -> requireSequentialTasks, v -> requireSequentialTasks = v);
        p.id("autofocus", () -> autofocus, v -> autofocus = v);
    }

    @Override
    protected void writeChildren(JsonObject json, JsonCtx ctx) {
        // Quests are always written, even as an empty array, while links and images are written
        // only when non-empty. readChildren treats a missing key as an empty list, so either form
        // reads back the same.
        JsonArray questArray = new JsonArray();
        quests.forEach(quest -> questArray.add(quest.toJson(ctx)));
        json.add("quests", questArray);
        if (!links.isEmpty()) {
            JsonArray linkArray = new JsonArray();
            links.forEach(link -> linkArray.add(link.toJson(ctx)));
            json.add("links", linkArray);
        }
        if (!images.isEmpty()) {
            JsonArray imageArray = new JsonArray();
            images.forEach(image -> imageArray.add(image.toJson(ctx)));
            json.add("images", imageArray);
        }
    }

    @Override
    protected void readChildren(JsonObject json, JsonCtx ctx) {
        // Clearing first means reading into an existing chapter replaces its children instead of
        // appending duplicates.
        quests.clear();
        links.clear();
        images.clear();
        if (json.has("quests")) {
            // Each quest is built by Quest.read with this chapter passed as its parent.
            json.getAsJsonArray("quests").forEach(e -> quests.add(Quest.read(this, e.getAsJsonObject(), ctx)));
        }
        if (json.has("links")) {
            json.getAsJsonArray("links").forEach(e -> {
                QuestLink link = new QuestLink(this);
                // Every link entry must carry an "id" member, because a missing one makes Gson's
                // get return null and getAsString throw. The id is set before fromJson reads the
                // rest.
                link.setIdInternal(e.getAsJsonObject().get("id").getAsString());
                link.fromJson(e.getAsJsonObject(), ctx);
                links.add(link);
            });
        }
        if (json.has("images")) {
            json.getAsJsonArray("images").forEach(e -> {
                ChapterImage image = new ChapterImage(this);
                // Images follow the same rule as links: each entry needs an "id", and it is
                // assigned before the remaining fields are read.
                image.setIdInternal(e.getAsJsonObject().get("id").getAsString());
                image.fromJson(e.getAsJsonObject(), ctx);
                images.add(image);
            });
        }
    }

    public static Chapter read(QuestBook book, JsonObject json, JsonCtx ctx) {
        Chapter chapter = new Chapter(book);
        // A missing id becomes the empty string; the id is set before fromJson so it is already
        // present while the properties are read.
        chapter.setIdInternal(json.has("id") ? json.get("id").getAsString() : "");
        chapter.fromJson(json, ctx);
        return chapter;
    }

    /** The shape quests in this chapter render with (chapter default, else the book default). */
    public QuestShape effectiveShape() {
        // DEFAULT means inherit, so a chapter left at DEFAULT takes the book's shape; any other
        // value overrides it.
        return defaultQuestShape == QuestShape.DEFAULT ? book.defaultQuestShape : defaultQuestShape;
    }

    /** The quest size in this chapter (chapter default, else the book default). */
    public double effectiveQuestSize() {
        // For example, 0.0 yields the book's size, while 1.5 yields 1.5.
        return defaultQuestSize > 0 ? defaultQuestSize : book.defaultQuestSize;
    }

    /** Progression mode for this chapter, falling back to the book. */
    public ProgressionMode effectiveProgressionMode() {
        // LINEAR or FLEXIBLE here wins; DEFAULT returns the book's mode, which may itself still be
        // DEFAULT.
        return progressionMode.or(book.progressionMode);
    }
}
