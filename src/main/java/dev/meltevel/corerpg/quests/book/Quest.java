/*
 * Models one quest node of a chapter: canvas placement and look, dependency and visibility
 * settings, and its owned tasks and rewards. defineProps binds every setting to a named, bounded
 * property through getter and setter lambdas, while writeChildren and readChildren carry the task
 * and reward arrays to and from JSON. read builds a quest, sets its id and then runs fromJson. The
 * effective methods resolve each inheritable setting from the quest, then its chapter, and for
 * sequential tasks the book, so they need the chapter link that QuestBook.rebuildIndex keeps
 * current.
 */
package dev.meltevel.corerpg.quests.book;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import dev.meltevel.corerpg.quests.CoreQuests;
import dev.meltevel.corerpg.quests.reward.Reward;
import dev.meltevel.corerpg.quests.reward.RewardTypes;
import dev.meltevel.corerpg.quests.schema.JsonCtx;
import dev.meltevel.corerpg.quests.schema.Props;
import dev.meltevel.corerpg.quests.task.Task;
import dev.meltevel.corerpg.quests.task.TaskTypes;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

/**
 * The node of a chapter: one goal with an id, a title, an icon and any number of {@link Task}s
 * and {@link Reward}s.
 */
public final class Quest extends QuestObject {

    /**
     * Package-private back-reference; rebuildIndex reassigns it on every pass, and book() and all
     * effective views read through it.
     */
    Chapter chapter;

    // -- appearance --------------------------------------------------------------------------
    /** optional second title line */
    public String subtitle = "";
    /** body text of the quest */
    public List<String> description = new ArrayList<>();
    /** id of a linked guide page (empty = none) */
    public String guidePage = "";
    /** position on the chapter canvas */
    public double x, y;
    /** node shape override; {@link QuestShape#DEFAULT} inherits */
    public QuestShape shape = QuestShape.DEFAULT;
    /** node size override; 0 inherits the chapter value */
    public double size = 0;
    /** scale of the icon inside the node */
    public double iconScale = 1D;
    /** minimum node width; 0 uses the chapter default */
    public int minWidth = 0;

    // -- dependencies ------------------------------------------------------------------------
    public List<String> dependencies = new ArrayList<>();
    /**
     * The default applies when JSON or the editor gives no dependency_mode.
     */
    public DependencyMode dependencyMode = DependencyMode.ALL_COMPLETED;
    /**
     * defineProps bounds this and maxCompletableDependents to 0..1000.
     */
    public int minRequiredDependencies = 0;
    public int maxCompletableDependents = 0;
    /**
     * Resolved against the chapter's defaultHideDependencyLines by effectiveHideDependencyLines.
     */
    public Tristate hideDependencyLines = Tristate.DEFAULT;
    public boolean hideDependentLines = false;

    // -- visibility --------------------------------------------------------------------------
    public boolean invisible = false;
    /**
     * Bounded 0..1000 by defineProps.
     */
    public int invisibleUntilTasks = 0;
    /**
     * These four Tristates take the matching chapter flag as their fallback in the effective views
     * below.
     */
    public Tristate hideUntilDepsComplete = Tristate.DEFAULT;
    public Tristate hideUntilDepsVisible = Tristate.DEFAULT;
    public Tristate hideTextUntilComplete = Tristate.DEFAULT;
    public Tristate hideDetailsUntilStartable = Tristate.DEFAULT;
    /** draw no lock icon on locked nodes */
    public boolean hideLockIcon = false;

    // -- misc --------------------------------------------------------------------------------
    public boolean optional = false;
    /**
     * Paired with repeatCooldown below.
     */
    public boolean repeatable = false;
    /** cooldown between repetitions of a repeatable quest */
    public long repeatCooldown = 0L;
    /**
     * DEFAULT defers to the chapter through effectiveProgressionMode.
     */
    public ProgressionMode progressionMode = ProgressionMode.DEFAULT;
    public Tristate requireSequentialTasks = Tristate.DEFAULT;
    /** suppress the completion toast */
    public boolean disableCompletionToast = false;
    /** command run when the quest completes */
    public String completionCommand = "";
    public boolean ignoreRewardBlocking = false;

    // -- children ----------------------------------------------------------------------------
    public final List<Task> tasks = new ArrayList<>();
    /**
     * Both lists are final; readChildren clears and refills them, and each child's quest field
     * points back here.
     */
    public final List<Reward> rewards = new ArrayList<>();

    /**
     * The chapter may be null: book() then yields null, but the effective views dereference
     * chapter and need it set.
     */
    public Quest(Chapter chapter) {
        this.chapter = chapter;
    }

    @Override public ObjectKind kind() {
        return ObjectKind.QUEST;
    }

    @Override public QuestBook book() {
        return chapter == null ? null : chapter.book();
    }

    public Chapter chapter() {
        return chapter;
    }

    @Override protected Component defaultTitle() {
        // With tasks [A, B] the title is A's display title; with no tasks it falls back to the
        // corerpg_quests.quest translation key.
        return tasks.isEmpty() ? Component.translatable("corerpg_quests.quest") : tasks.getFirst().displayTitle();
    }

    @Override protected Icon defaultIcon() {
        // Scans tasks in order and returns the first non-empty icon, so a later task's icon is
        // used only when all earlier ones are empty.
        for (Task task : tasks) {
            Icon icon = task.displayIcon();
            if (!icon.isEmpty()) {
                return icon;
            }
        }
        return Icon.EMPTY;
    }

    @Override protected void defineProps(Props p) {
        // Base properties are registered first, before the quest's own.
        super.defineProps(p);

        p.string("subtitle", "", () -> subtitle, v -> subtitle = v);
        p.text("description", () -> description, v -> description = v);
        p.string("guide_page", "", () -> guidePage, v -> guidePage = v);

        p.category("appearance");
        // Canvas coordinates are clamped to ±100000 and default to 0.
        p.decimal("x", 0, -100000, 100000, () -> x, v -> x = v);
        p.decimal("y", 0, -100000, 100000, () -> y, v -> y = v);
        p.enumValue("shape", QuestShape.class, QuestShape.DEFAULT, () -> shape, v -> shape = v);
        // 0 is the inherit value that effectiveSize tests for; any explicit size lies in (0, 8].
        p.decimal("size", 0, 0, 8, () -> size, v -> size = v);
        // Icon scale defaults to 1 and ranges from 0.1 to 4.
        p.decimal("icon_scale", 1D, 0.1D, 4D, () -> iconScale, v -> iconScale = v);
        // 0 here means fall back to chapter.defaultMinWidth in effectiveMinWidth.
        p.integer("min_width", 0, 0, 3000, () -> minWidth, v -> minWidth = v);

        p.category("dependencies");
        // Holds ids of other quests; rebuildIndex drops this quest's own id from the list and
        // builds the reverse dependents map from it.
        p.idList("dependencies", () -> dependencies, v -> dependencies = v);
        p.enumValue("dependency_mode", DependencyMode.class, DependencyMode.ALL_COMPLETED, () -> dependencyMode, v -> dependencyMode = v);
        p.integer("min_required_dependencies", 0, 0, 1000, () -> minRequiredDependencies, v -> minRequiredDependencies = v);
        p.integer("max_completable_dependents", 0, 0, 1000, () -> maxCompletableDependents, v -> maxCompletableDependents = v);
        p.enumValue("hide_dependency_lines", Tristate.class, Tristate.DEFAULT, () -> hideDependencyLines, v -> hideDependencyLines = v);
        p.bool("hide_dependent_lines", false, () -> hideDependentLines, v -> hideDependentLines = v);

        p.category("visibility");
        p.bool("invisible", false, () -> invisible, v -> invisible = v);
        p.integer("invisible_until_tasks", 0, 0, 1000, () -> invisibleUntilTasks, v -> invisibleUntilTasks = v);
        p.enumValue("hide_until_deps_complete", Tristate.class, Tristate.DEFAULT, () -> hideUntilDepsComplete, v -> hideUntilDepsComplete = v);
        p.enumValue("hide_until_deps_visible", Tristate.class, Tristate.DEFAULT, () -> hideUntilDepsVisible, v -> hideUntilDepsVisible = v);
        p.enumValue("hide_text_until_complete", Tristate.class, Tristate.DEFAULT, () -> hideTextUntilComplete, v -> hideTextUntilComplete = v);
        p.enumValue("hide_details_until_startable", Tristate.class, Tristate.DEFAULT, () -> hideDetailsUntilStartable, v -> hideDetailsUntilStartable = v);
        p.bool("hide_lock_icon", false, () -> hideLockIcon, v -> hideLockIcon = v);

        p.category("misc");
        p.bool("optional", false, () -> optional, v -> optional = v);
        p.bool("repeatable", false, () -> repeatable, v -> repeatable = v);
        // The upper bound is Long.MAX_VALUE / 1000, so the stored value times 1000 still fits in a
        // long.
        p.longValue("repeat_cooldown", 0L, 0L, Long.MAX_VALUE / 1000, () -> repeatCooldown, v -> repeatCooldown = v);
        p.enumValue("progression_mode", ProgressionMode.class, ProgressionMode.DEFAULT, () -> progressionMode, v -> progressionMode = v);
        p.enumValue("require_sequential_tasks", Tristate.class, Tristate.DEFAULT, () -> requireSequentialTasks, v -> requireSequentialTasks = v);
        p.bool("disable_completion_toast", false, () -> disableCompletionToast, v -> disableCompletionToast = v);
        p.string("completion_command", "", () -> completionCommand, v -> completionCommand = v);
        p.bool("ignore_reward_blocking", false, () -> ignoreRewardBlocking, v -> ignoreRewardBlocking = v);
    }

    @Override protected void writeChildren(JsonObject json, JsonCtx ctx) {
        // Tasks are written before rewards, each through its own toJson with the shared ctx; both
        // arrays are written even when empty.
        JsonArray taskArray = new JsonArray();
        tasks.forEach(t -> taskArray.add(t.toJson(ctx)));
        json.add("tasks", taskArray);
        JsonArray rewardArray = new JsonArray();
        rewards.forEach(r -> rewardArray.add(r.toJson(ctx)));
        json.add("rewards", rewardArray);
    }

    @Override protected void readChildren(JsonObject json, JsonCtx ctx) {
        // a load replaces the whole state — re-reading the same file must not double the content
        tasks.clear();
        rewards.clear();
        // A missing tasks or rewards key leaves the cleared list empty rather than failing.
        if (json.has("tasks")) {
            for (JsonElement e : json.getAsJsonArray("tasks")) {
                // TaskTypes.read gives null for a type it cannot build; the entry is logged and
                // dropped, so it is also absent from the next writeChildren output.
                Task task = TaskTypes.read(e.getAsJsonObject(), ctx);
                if (task == null) {
                    CoreQuests.LOG.warn("Quest '{}': skipped a task of unknown type {}", id, e.getAsJsonObject().get("type"));
                    continue;
                }
                // Each child is linked back to this quest before it is added.
                task.quest = this;
                tasks.add(task);
            }
        }
        if (json.has("rewards")) {
            for (JsonElement e : json.getAsJsonArray("rewards")) {
                // Rewards follow the same skip-on-null rule as tasks, with their own warning.
                Reward reward = RewardTypes.read(e.getAsJsonObject(), ctx);
                if (reward == null) {
                    CoreQuests.LOG.warn("Quest '{}': skipped a reward of unknown type {}", id, e.getAsJsonObject().get("type"));
                    continue;
                }
                reward.quest = this;
                rewards.add(reward);
            }
        }
    }

    public static Quest read(Chapter chapter, JsonObject json, JsonCtx ctx) {
        Quest quest = new Quest(chapter);
        // The id is set before fromJson runs; a missing key becomes an empty string, and register
        // in rebuildIndex renames any id that Ids.isValid rejects.
        quest.setIdInternal(json.has("id") ? json.get("id").getAsString() : "");
        quest.fromJson(json, ctx);
        return quest;
    }

    // -- inheritance-resolved views ----------------------------------------------------------

    /** quest override, otherwise the chapter's shape */
    public QuestShape effectiveShape() {
        // QuestShape.DEFAULT defers to chapter.effectiveShape(); any other shape wins outright.
        return shape == QuestShape.DEFAULT ? chapter.effectiveShape() : shape;
    }

    /** quest override, otherwise the chapter's quest size */
    public double effectiveSize() {
        // Only a positive size overrides: size 0 takes chapter.effectiveQuestSize(), size 1.5
        // stays 1.5.
        return size > 0 ? size : chapter.effectiveQuestSize();
    }

    /** quest override, otherwise the chapter's progression mode */
    public ProgressionMode effectiveProgressionMode() {
        // The chapter's resolved mode is passed to or as the fallback for this quest's own mode.
        return progressionMode.or(chapter.effectiveProgressionMode());
    }

    public boolean effectiveRequireSequentialTasks() {
        // Three levels: the book default is the fallback for the chapter's Tristate, whose result
        // is the fallback for the quest's; for example, quest DEFAULT plus chapter DEFAULT plus
        // book true gives true.
        return requireSequentialTasks.get(chapter.requireSequentialTasks.get(book().defaultRequireSequentialTasks));
    }

    public boolean effectiveHideDependencyLines() {
        // The chapter's defaultHideDependencyLines is the fallback passed to get.
        return hideDependencyLines.get(chapter.defaultHideDependencyLines);
    }

    public boolean effectiveHideUntilDepsComplete() {
        return hideUntilDepsComplete.get(chapter.hideQuestUntilDepsComplete);
    }

    public boolean effectiveHideUntilDepsVisible() {
        return hideUntilDepsVisible.get(chapter.hideQuestUntilDepsVisible);
    }

    public boolean effectiveHideTextUntilComplete() {
        return hideTextUntilComplete.get(chapter.hideTextUntilComplete);
    }

    public boolean effectiveHideDetailsUntilStartable() {
        return hideDetailsUntilStartable.get(chapter.hideQuestDetailsUntilStartable);
    }

    public int effectiveMinWidth() {
        // minWidth 0 takes chapter.defaultMinWidth, while 120 stays 120.
        return minWidth > 0 ? minWidth : chapter.defaultMinWidth;
    }

    /** tasks that must be finished for the quest to complete (optional ones excluded); all when every task is optional */
    public List<Task> requiredTasks() {
        // For tasks [A optional, B, C optional] the result is [B], a fresh list.
        List<Task> required = new ArrayList<>();
        for (Task task : tasks) {
            if (!task.optionalTask) {
                required.add(task);
            }
        }
        // When every task is optional, the quest's own live tasks list is returned, not a copy.
        return required.isEmpty() ? tasks : required;
    }
}
