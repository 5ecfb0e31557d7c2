/*
 * Models the root of a quest book: book-wide defaults that end every inheritance chain, the lists
 * of chapter groups, chapters and reward tables, and the runtime lookup maps built from them.
 * readChildren replaces all three lists from JSON and then calls rebuildIndex. That pass walks the
 * whole tree, repairs every back-reference, registers each object by id (renaming invalid or
 * duplicate ids) and fills the trigger, polling, dependents and all-quests indexes. Every lookup
 * method reads only those maps, so after a structural change they stay stale until rebuildIndex
 * runs again.
 */
package dev.meltevel.corerpg.quests.book;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import dev.meltevel.corerpg.quests.CoreQuests;
import dev.meltevel.corerpg.quests.reward.Reward;
import dev.meltevel.corerpg.quests.schema.JsonCtx;
import dev.meltevel.corerpg.quests.schema.Props;
import dev.meltevel.corerpg.quests.task.Task;
import dev.meltevel.corerpg.quests.task.TriggerKind;
import dev.meltevel.corerpg.quests.util.Ids;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.jetbrains.annotations.Nullable;

/**
 * One quest book: the root of the tree of groups, chapters and reward tables.
 *
 * <p>This class holds the book-wide defaults and the id index and lookup structures shared by
 * the whole book.
 */
public final class QuestBook extends QuestObject {

    // -- book-wide defaults ------------------------------------------------------------------
    public List<String> subtitle = new ArrayList<>();
    /**
     * As the last fallback, this setting never holds DEFAULT when set through the props: its
     * setter maps DEFAULT to LINEAR.
     */
    public ProgressionMode progressionMode = ProgressionMode.LINEAR;
    public boolean defaultTeamRewards = false;
    public boolean defaultConsumeItems = false;
    /**
     * The setter maps AutoclaimMode.DEFAULT to DISABLED.
     */
    public AutoclaimMode defaultAutoclaim = AutoclaimMode.DISABLED;
    /**
     * The setter maps QuestShape.DEFAULT to CIRCLE.
     */
    public QuestShape defaultQuestShape = QuestShape.CIRCLE;
    /**
     * The size is bounded 0.25..8.
     */
    public double defaultQuestSize = 1.0;
    /**
     * Final fallback for Quest.effectiveRequireSequentialTasks.
     */
    public boolean defaultRequireSequentialTasks = false;

    // -- behaviour ---------------------------------------------------------------------------
    public boolean hideExcludedQuests = true;
    public boolean suppressAllAutoclaim = false;
    public String lockMessage = "";

    // -- appearance --------------------------------------------------------------------------
    public double gridScale = 0.5;
    public boolean pauseGame = false;
    public boolean disableGui = false;
    /**
     * Bounded 1..1200 by defineProps.
     */
    public int detectionDelay = 20;
    public boolean giveBookOnFirstJoin = true;
    public boolean keepBookOnDeath = true;
    /**
     * The cooldown below is bounded 0..86400.
     */
    public List<ItemStack> emergencyItems = new ArrayList<>();
    public int emergencyItemsCooldown = 300;
    public boolean lootCrateDrops = true;

    /**
     * Registered with hideInEditor, so it is still serialized but not shown in the editor.
     */
    public int version = 1;

    // -- content -----------------------------------------------------------------------------
    public final List<ChapterGroup> groups = new ArrayList<>();
    public final List<Chapter> chapters = new ArrayList<>();
    public final List<RewardTable> tables = new ArrayList<>();

    /**
     * Every registered object keyed by its id, including the book itself; only register writes to
     * it.
     */
    private final Map<String, QuestObject> byId = new HashMap<>();
    /**
     * Keyed by dependency id string, including ids that match no quest, and mapped to the quests
     * that list it.
     */
    private final Map<String, List<Quest>> dependents = new HashMap<>();
    /**
     * Holds only triggers that at least one task subscribes to; tasksFor covers the rest with an
     * empty list.
     */
    private final Map<TriggerKind, List<Task>> tasksByTrigger = new EnumMap<>(TriggerKind.class);
    private final List<Task> pollingTasks = new ArrayList<>();
    /**
     * Quests in chapter order, then quest order within each chapter.
     */
    private final List<Quest> allQuests = new ArrayList<>();

    /**
     * The book's id, title and icon are fixed here rather than read from JSON by this class.
     */
    public QuestBook() {
        this.id = "book";
        this.title = "&6Quests";
        this.icon = Icon.of(Items.WRITABLE_BOOK);
    }

    @Override public ObjectKind kind() {
        return ObjectKind.BOOK;
    }

    @Override public QuestBook book() {
        return this;
    }

    @Override protected Component defaultTitle() {
        return Component.translatable("corerpg_quests.book");
    }

    @Override protected void defineProps(Props p) {
        super.defineProps(p);

        p.text("subtitle", () -> subtitle, v -> subtitle = v);
        p.string("lock_message", "", () -> lockMessage, v -> lockMessage = v);

        p.category("defaults");
        // DEFAULT is not a usable value at the root, so it becomes LINEAR.
        p.enumValue("progression_mode", ProgressionMode.class, ProgressionMode.LINEAR, () -> progressionMode, v -> progressionMode = v == ProgressionMode.DEFAULT ? ProgressionMode.LINEAR : v);
        p.bool("default_team_rewards", false, () -> defaultTeamRewards, v -> defaultTeamRewards = v);
        p.bool("default_consume_items", false, () -> defaultConsumeItems, v -> defaultConsumeItems = v);
        p.enumValue("default_autoclaim", AutoclaimMode.class, AutoclaimMode.DISABLED, () -> defaultAutoclaim, v -> defaultAutoclaim = v == AutoclaimMode.DEFAULT ? AutoclaimMode.DISABLED : v);
        p.enumValue("default_quest_shape", QuestShape.class, QuestShape.CIRCLE, () -> defaultQuestShape, v -> defaultQuestShape = v == QuestShape.DEFAULT ? QuestShape.CIRCLE : v);
        p.decimal("default_quest_size", 1.0D, 0.25D, 8.0D, () -> defaultQuestSize, v -> defaultQuestSize = v);
        p.bool("default_require_sequential_tasks", false, () -> defaultRequireSequentialTasks, v -> defaultRequireSequentialTasks = v);

        p.category("behaviour");
        p.bool("hide_excluded_quests", true, () -> hideExcludedQuests, v -> hideExcludedQuests = v);
        p.bool("suppress_all_autoclaim", false, () -> suppressAllAutoclaim, v -> suppressAllAutoclaim = v);
        p.integer("detection_delay", 20, 1, 1200, () -> detectionDelay, v -> detectionDelay = v);
        p.bool("give_book_on_first_join", true, () -> giveBookOnFirstJoin, v -> giveBookOnFirstJoin = v);
        p.bool("keep_book_on_death", true, () -> keepBookOnDeath, v -> keepBookOnDeath = v);
        p.bool("loot_crate_drops", true, () -> lootCrateDrops, v -> lootCrateDrops = v);
        p.items("emergency_items", () -> emergencyItems, v -> emergencyItems = v);
        p.integer("emergency_items_cooldown", 300, 0, 86400, () -> emergencyItemsCooldown, v -> emergencyItemsCooldown = v);

        p.category("appearance");
        p.decimal("grid_scale", 0.5D, 1.0D / 16.0D, 4.0D, () -> gridScale, v -> gridScale = v);
        p.bool("pause_game", false, () -> pauseGame, v -> pauseGame = v);
        p.bool("disable_gui", false, () -> disableGui, v -> disableGui = v);

        // internal value, hidden from the editor
        p.integer("version", 1, 1, Integer.MAX_VALUE, () -> version, v -> version = v).hideInEditor();
    }

    @Override protected void writeChildren(JsonObject json, JsonCtx ctx) {
        // Groups, then chapters, then reward tables, under the keys readChildren expects.
        JsonArray groupArray = new JsonArray();
        groups.forEach(g -> groupArray.add(g.toJson(ctx)));
        json.add("groups", groupArray);
        JsonArray chapterArray = new JsonArray();
        chapters.forEach(c -> chapterArray.add(c.toJson(ctx)));
        json.add("chapters", chapterArray);
        JsonArray tableArray = new JsonArray();
        tables.forEach(t -> tableArray.add(t.toJson(ctx)));
        json.add("reward_tables", tableArray);
    }

    @Override protected void readChildren(JsonObject json, JsonCtx ctx) {
        // wholly replace — a load rebuilds the content from scratch
        groups.clear();
        chapters.clear();
        tables.clear();
        if (json.has("groups")) {
            json.getAsJsonArray("groups").forEach(e -> {
                // Each group object needs an id key: JsonObject.get returns null for an absent
                // key, so getAsString would throw.
                ChapterGroup g = new ChapterGroup(this);
                g.setIdInternal(e.getAsJsonObject().get("id").getAsString());
                g.fromJson(e.getAsJsonObject(), ctx);
                groups.add(g);
            });
        }
        if (json.has("chapters")) {
            // Chapters and tables build themselves through their own static read with this book as
            // parent.
            json.getAsJsonArray("chapters").forEach(e -> chapters.add(Chapter.read(this, e.getAsJsonObject(), ctx)));
        }
        if (json.has("reward_tables")) {
            json.getAsJsonArray("reward_tables").forEach(e -> tables.add(RewardTable.read(this, e.getAsJsonObject(), ctx)));
        }
        // Runs after all three lists are filled, so back-references and ids are consistent before
        // any lookup.
        rebuildIndex();
    }

    // -- index -------------------------------------------------------------------------------

    /** Rebuilds the id index and runtime lookup structures after any structural load or edit */
    public void rebuildIndex() {
        // Every index is cleared so that removed objects leave no stale entries.
        byId.clear();
        dependents.clear();
        tasksByTrigger.clear();
        pollingTasks.clear();
        allQuests.clear();

        // Registration order decides which duplicate keeps its id: the book, then groups, then
        // tables and their rewards, then chapters with quests, tasks, rewards, links and images.
        // If a table and a quest share an id, the table keeps it and the quest is renamed.
        register(this);
        for (ChapterGroup group : groups) {
            group.book = this;
            register(group);
        }
        for (RewardTable table : tables) {
            table.book = this;
            register(table);
            for (RewardTable.Entry entry : table.entries) {
                // A reward belongs to either a table or a quest, never both, so the other link is
                // nulled.
                entry.reward.table = table;
                entry.reward.quest = null;
                register(entry.reward);
            }
        }
        for (Chapter chapter : chapters) {
            chapter.book = this;
            register(chapter);
            for (Quest quest : chapter.quests) {
                quest.chapter = chapter;
                register(quest);
                allQuests.add(quest);
                for (Task task : quest.tasks) {
                    task.quest = quest;
                    register(task);
                    // A task with several triggers is appended to each trigger's list.
                    for (TriggerKind trigger : task.triggers()) {
                        tasksByTrigger.computeIfAbsent(trigger, k -> new ArrayList<>()).add(task);
                    }
                    if (task.polls()) {
                        pollingTasks.add(task);
                    }
                }
                for (Reward reward : quest.rewards) {
                    // Quest rewards get the mirror assignment to table rewards.
                    reward.quest = quest;
                    reward.table = null;
                    register(reward);
                }
            }
            for (QuestLink link : chapter.links) {
                link.chapter = chapter;
                register(link);
            }
            for (ChapterImage image : chapter.images) {
                image.chapter = chapter;
                register(image);
            }
        }

        // a quest naming itself as a dependency is dropped; dependents are the reverse edges
        for (Quest quest : allQuests) {
            // This runs after registration, so quest.id is the final, possibly renamed, id; the
            // removal edits the quest's own list in place.
            quest.dependencies.removeIf(depId -> depId.equals(quest.id));
            for (String dep : quest.dependencies) {
                // A dependency listed twice adds the quest twice to that id's dependents list.
                dependents.computeIfAbsent(dep, k -> new ArrayList<>()).add(quest);
            }
        }
    }

    /** Indexes an object, giving it a fresh id when its own is invalid or already taken */
    private void register(QuestObject object) {
        // An id is replaced when Ids.isValid rejects it or an earlier object already holds it.
        if (!Ids.isValid(object.id) || byId.containsKey(object.id)) {
            String old = object.id;
            // Ids.unique receives byId::containsKey as its taken-test.
            String fresh = Ids.unique(byId::containsKey);
            CoreQuests.LOG.warn("Quest book: {} has a {} id '{}'; renamed to '{}'",
                    object.kind().getSerializedName(), Ids.isValid(old) ? "duplicate" : "invalid", old, fresh);
            // The object's own id field changes, so the new id is what the next write saves.
            object.id = fresh;
        }
        byId.put(object.id, object);
    }

    /** Looks an object up by id across the whole book */
    @Nullable
    public QuestObject get(String id) {
        // Returns null for an unknown id.
        return byId.get(id);
    }

    /** Whether an id is already taken on this book */
    public boolean isIdTaken(String id) {
        return byId.containsKey(id);
    }

    /** A fresh, unique id for this book */
    public String newId() {
        // The returned id is not put in byId, so it counts as taken only after the object is
        // registered by a rebuild.
        return Ids.unique(byId::containsKey);
    }

    /** Looks an object up by id, cast to the expected kind */
    @Nullable
    public <T extends QuestObject> T get(String id, Class<T> type) {
        QuestObject o = byId.get(id);
        // Null for an unknown id as well as a kind mismatch, because isInstance(null) is false.
        return type.isInstance(o) ? type.cast(o) : null;
    }

    @Nullable
    public Quest quest(String id) {
        return get(id, Quest.class);
    }

    @Nullable
    public Chapter chapter(String id) {
        return get(id, Chapter.class);
    }

    @Nullable
    public Task task(String id) {
        return get(id, Task.class);
    }

    @Nullable
    public Reward reward(String id) {
        return get(id, Reward.class);
    }

    @Nullable
    public RewardTable table(String id) {
        return get(id, RewardTable.class);
    }

    @Nullable
    public ChapterGroup group(String id) {
        return get(id, ChapterGroup.class);
    }

    /** Every quest of the book, in chapter order */
    public List<Quest> allQuests() {
        // A read-only live view, so it reflects later rebuilds.
        return Collections.unmodifiableList(allQuests);
    }

    /** Quests that list {@code questId} as a dependency (reverse edges) */
    public List<Quest> dependents(String questId) {
        // The stored list itself is returned when present; otherwise an immutable empty list.
        return dependents.getOrDefault(questId, List.of());
    }

    /** Tasks subscribed to a trigger */
    public List<Task> tasksFor(TriggerKind trigger) {
        // Same rule: the internal list or an immutable empty one.
        return tasksByTrigger.getOrDefault(trigger, List.of());
    }

    /** Tasks that poll world state */
    public List<Task> pollingTasks() {
        return Collections.unmodifiableList(pollingTasks);
    }

    public int objectCount() {
        // The count includes the book and every child registered by the last rebuild.
        return byId.size();
    }

    /** Chapters grouped by chapter group; {@code null} key = ungrouped */
    public Map<ChapterGroup, List<Chapter>> chaptersByGroup() {
        // Insertion order puts the null ungrouped bucket first, then groups in list order, so
        // every group is present even with no chapters.
        Map<ChapterGroup, List<Chapter>> map = new LinkedHashMap<>();
        map.put(null, new ArrayList<>());
        groups.forEach(g -> map.put(g, new ArrayList<>()));
        for (Chapter chapter : chapters) {
            // A group id that resolves to no ChapterGroup makes group() return null, so that
            // chapter lands in the ungrouped bucket.
            ChapterGroup group = chapter.group.isEmpty() ? null : group(chapter.group);
            map.computeIfAbsent(group, k -> new ArrayList<>()).add(chapter);
        }
        return map;
    }
}
