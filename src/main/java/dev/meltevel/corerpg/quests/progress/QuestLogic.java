/*
 * Answers rule questions about one team's quest state against a quest book without changing it. It
 * covers task and quest progress, whether a task may advance, dependency and exclusion checks,
 * cooldowns, a single presentation state, UI visibility, chapter and book completion fractions,
 * and reward claimability. Every query reads TeamProgress directly, so results follow the latest
 * progress, except isVisible, which memoizes per quest id for the life of the instance.
 * Higher-level checks build on the lower ones: state and canStart combine completion, exclusion,
 * cooldown and dependencies, and dependency evaluation in turn uses chapter completion and chapter
 * fractions. Time comes from an injected clock, so cooldowns can be evaluated against a fixed
 * instant.
 */
package dev.meltevel.corerpg.quests.progress;

import dev.meltevel.corerpg.quests.book.AutoclaimMode;
import dev.meltevel.corerpg.quests.book.Chapter;
import dev.meltevel.corerpg.quests.book.DependencyMode;
import dev.meltevel.corerpg.quests.book.ProgressionMode;
import dev.meltevel.corerpg.quests.book.Quest;
import dev.meltevel.corerpg.quests.book.QuestBook;
import dev.meltevel.corerpg.quests.book.QuestObject;
import dev.meltevel.corerpg.quests.reward.Reward;
import dev.meltevel.corerpg.quests.task.Task;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.LongSupplier;

/**
 * Pure rule evaluation: progress, completion, start conditions, dependency modes,
 * excluded quests, cooldowns, chapter completion, and display visibility.
 *
 * <p>All methods are read-only against {@link TeamProgress}.</p>
 */
public final class QuestLogic {

    /**
     * Each constant's Javadoc gives its condition; when several conditions hold at once, state()
     * decides which one wins.
     */
    public enum State {
        /** Dependencies not met. */
        LOCKED,
        /** Consumed by a mutually-exclusive sibling. */
        EXCLUDED,
        /** Waiting through its cooldown. */
        COOLDOWN,
        /** Dependencies met, startable, but not yet started. */
        AVAILABLE,
        /** Started but not complete. */
        IN_PROGRESS,
        /** Completed, has unclaimed rewards. */
        CLAIMABLE,
        /** Completed with nothing left to claim. */
        COMPLETED
    }

    private final QuestBook book;
    private final TeamProgress progress;
    /**
     * Current time in epoch milliseconds, compared against QuestRecord.cooldownUntil; a fixed
     * supplier makes cooldown checks deterministic.
     */
    private final LongSupplier clock;

    /** Memo for {@link #isVisible(Quest)}. */
    private final Map<String, Boolean> visibleCache = new HashMap<>();

    public QuestLogic(QuestBook book, TeamProgress progress) {
        this(book, progress, System::currentTimeMillis);
    }

    public QuestLogic(QuestBook book, TeamProgress progress, LongSupplier clock) {
        this.book = book;
        this.progress = progress;
        this.clock = clock;
    }

    public QuestBook book() {
        return book;
    }

    public TeamProgress progress() {
        return progress;
    }

    // ---------------------------------------------------------------- tasks

    public long progress(Task task) {
        // Stored progress may exceed the task's maximum and is clamped here, so 7 stored against a
        // max of 5 reports 5.
        return Math.min(progress.taskProgress(task.id()), task.maxProgress());
    }

    public boolean isComplete(Task task) {
        // Compares the raw, unclamped value, so over-full progress still counts; a task with max 0
        // is complete even with no entry, since missing progress reads as 0.
        return progress.taskProgress(task.id()) >= task.maxProgress();
    }

    /** Completion progress of one task in 0..1. */
    public double fraction(Task task) {
        long max = task.maxProgress();
        // A non-positive max counts as fully done and avoids division by zero; otherwise 3 of 4
        // gives 0.75, and the min caps the result at 1.0.
        return max <= 0 ? 1.0 : Math.min(1.0, (double) progress(task) / max);
    }

    /**
     * Whether this task may currently receive progress — honours the quest's
     * dependencies, cooldown, exclusion and sequential-task mode.
     */
    public boolean canProgress(Task task) {
        // A task not attached to a quest can never progress.
        Quest quest = task.quest;
        if (quest == null) {
            return false;
        }
        // A team lock, an already finished task and a completed quest all stop progress before the
        // dependency and sibling scans run.
        if (progress.locked || isComplete(task) || isCompleted(quest)) {
            return false;
        }
        if (isExcluded(quest) || isOnCooldown(quest)) {
            return false;
        }
        // FLEXIBLE progression lets tasks advance before dependencies are met; every other mode
        // requires them.
        if (quest.effectiveProgressionMode() != ProgressionMode.FLEXIBLE && !areDependenciesMet(quest)) {
            return false;
        }
        // In sequential mode a task may progress only if every task listed before it is complete.
        // With tasks t1, t2 and t3 where only t1 is done, checking t3 stops at t2 and returns
        // false, while checking t2 returns true.
        if (quest.effectiveRequireSequentialTasks()) {
            for (Task other : quest.tasks) {
                if (other == task) {
                    return true;
                }
                if (!isComplete(other)) {
                    return false;
                }
            }
        }
        return true;
    }

    // ---------------------------------------------------------------- quests

    public boolean isCompleted(Quest quest) {
        return progress.isQuestCompleted(quest.id());
    }

    /** A quest counts as started once it has a start time or any of its tasks has progress. */
    public boolean isStarted(Quest quest) {
        // A completed quest counts as started even if its record has no start time or its task
        // entries were cleared.
        if (isCompleted(quest)) {
            return true;
        }
        QuestRecord record = progress.record(quest.id());
        // A start time of 0 means not started, following QuestRecord's zero-as-unset convention.
        if (record != null && record.started > 0) {
            return true;
        }
        for (Task task : quest.tasks) {
            if (progress.taskProgress(task.id()) > 0) {
                return true;
            }
        }
        return false;
    }

    /** Whether every required task is complete (vacuously true with no tasks). */
    public boolean areTasksComplete(Quest quest) {
        // The emptiness test looks at all tasks, but the loop walks only requiredTasks(), so a
        // quest whose tasks are all non-required also returns true.
        if (quest.tasks.isEmpty()) {
            return true;
        }
        for (Task task : quest.requiredTasks()) {
            if (!isComplete(task)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Counts every task, required or not; computeVisible compares this count against
     * invisibleUntilTasks.
     */
    public int completedTaskCount(Quest quest) {
        int done = 0;
        for (Task task : quest.tasks) {
            if (isComplete(task)) {
                done++;
            }
        }
        return done;
    }

    /** Mean completion of the required tasks, in 0..1. */
    public double fraction(Quest quest) {
        // Completion short-circuits to 1.0 even if task progress was later reset.
        if (isCompleted(quest)) {
            return 1.0;
        }
        List<Task> required = quest.requiredTasks();
        // No required tasks yields 0.0 here, whereas areTasksComplete treats the same quest as
        // done.
        if (required.isEmpty()) {
            return 0.0;
        }
        double sum = 0;
        for (Task task : required) {
            sum += fraction(task);
        }
        // Each required task weighs equally, so task fractions of 1.0 and 0.5 give 0.75.
        return sum / required.size();
    }

    // ---------------------------------------------------------- dependencies

    /**
     * Whether the quest's dependency requirements are satisfied. Dependencies may
     * name quests or chapters (resolved via the book). A missing dependency is ignored.
     */
    public boolean areDependenciesMet(Quest quest) {
        if (quest.dependencies.isEmpty()) {
            return true;
        }
        // The started count also includes completed dependencies, so ALL_STARTED is met by any mix
        // of started and completed ones.
        int total = 0;
        int completed = 0;
        int started = 0;
        for (String id : quest.dependencies) {
            QuestObject dep = book.get(id);
            // Ids that resolve to neither a quest nor a chapter are skipped and do not raise
            // total.
            if (dep instanceof Quest q) {
                total++;
                if (isCompleted(q)) {
                    completed++;
                    started++;
                } else if (isStarted(q)) {
                    started++;
                }
            } else if (dep instanceof Chapter c) {
                total++;
                if (isChapterComplete(c)) {
                    completed++;
                    started++;
                } else if (chapterFraction(c) > 0) {
                    started++;
                }
            }
        }
        // If no dependency id resolves, nothing blocks the quest.
        if (total == 0) {
            return true;
        }
        // A positive minimum overrides dependencyMode and is capped at the number of resolved
        // dependencies: a minimum of 3 with only 2 resolved needs just those 2 completed.
        if (quest.minRequiredDependencies > 0) {
            return completed >= Math.min(quest.minRequiredDependencies, total);
        }
        return switch (quest.dependencyMode) {
            case ALL_COMPLETED -> completed == total;
            case ONE_COMPLETED -> completed >= 1;
            case ALL_STARTED -> started == total;
            case ONE_STARTED -> started >= 1;
        };
    }

    /**
     * A quest is excluded once a mutually-exclusive group has been consumed: if any
     * dependency limits how many of its dependents may complete and at least that
     * many of those dependents have already been completed, this quest can never be
     * taken anymore.
     */
    public boolean isExcluded(Quest quest) {
        // A completed quest is never reported as excluded, and it still counts toward its
        // siblings' limit.
        if (isCompleted(quest)) {
            return false;
        }
        for (String depId : quest.dependencies) {
            // Only quest dependencies are checked for a dependent limit; a non-positive
            // maxCompletableDependents leaves the limit off.
            Quest dependency = book.quest(depId);
            if (dependency == null || dependency.maxCompletableDependents <= 0) {
                continue;
            }
            int completedDependents = 0;
            for (Quest sibling : book.dependents(dependency.id())) {
                // The quest itself is left out of the count. With a limit of 1 and one other
                // dependent completed, this quest is excluded.
                if (sibling != quest && isCompleted(sibling)) {
                    completedDependents++;
                }
            }
            // The first dependency whose limit is reached excludes the quest, and the remaining
            // dependencies are not checked.
            if (completedDependents >= dependency.maxCompletableDependents) {
                return true;
            }
        }
        return false;
    }

    /** Whether the quest is waiting through its cooldown. */
    public boolean isOnCooldown(Quest quest) {
        QuestRecord record = progress.record(quest.id());
        // A completed record is never on cooldown; otherwise the cooldown ends once cooldownUntil
        // is no longer later than the clock.
        return record != null && !record.isCompleted() && record.cooldownUntil > clock.getAsLong();
    }

    public long cooldownRemainingMillis(Quest quest) {
        QuestRecord record = progress.record(quest.id());
        // Completion is not checked here, and past deadlines clamp to 0; for example,
        // cooldownUntil 5000 at time 3000 gives 2000.
        return record == null ? 0 : Math.max(0, record.cooldownUntil - clock.getAsLong());
    }

    /** Whether the quest can be started right now. */
    public boolean canStart(Quest quest) {
        // Uses the same checks as state() and does not consult the progression mode.
        return !isCompleted(quest)
                && !isExcluded(quest)
                && !isOnCooldown(quest)
                && areDependenciesMet(quest);
    }

    /** The single presentation state of a quest for a viewer. */
    public State state(Quest quest, UUID viewer) {
        // The order of checks sets precedence: completion outranks everything, then exclusion,
        // then cooldown, then dependencies. An excluded quest reports EXCLUDED even while it is
        // also on cooldown or locked.
        if (isCompleted(quest)) {
            // A completed quest is CLAIMABLE only while this viewer can claim some non-invisible
            // reward, so team reward blocking turns it into COMPLETED.
            return hasUnclaimedRewards(quest, viewer) ? State.CLAIMABLE : State.COMPLETED;
        }
        if (isExcluded(quest)) {
            return State.EXCLUDED;
        }
        if (isOnCooldown(quest)) {
            return State.COOLDOWN;
        }
        if (!areDependenciesMet(quest)) {
            return State.LOCKED;
        }
        // Reaching this line means the quest is startable; any start time or task progress moves
        // it from AVAILABLE to IN_PROGRESS.
        return isStarted(quest) ? State.IN_PROGRESS : State.AVAILABLE;
    }

    // ------------------------------------------------------------ visibility

    /**
     * Whether the book UI shows the quest entry at all. A completed quest is always
     * visible; otherwise visibility is reduced by hidden/invisible options and, when
     * enabled, hidden until dependencies are visible or complete.
     */
    public boolean isVisible(Quest quest) {
        Boolean cached = visibleCache.get(quest.id());
        if (cached != null) {
            return cached;
        }
        // Guard recursion through hideUntilDepsVisible cycles.
        visibleCache.put(quest.id(), true);
        boolean value = computeVisible(quest);
        // Replaces the provisional true with the computed answer.
        visibleCache.put(quest.id(), value);
        return value;
    }

    private boolean computeVisible(Quest quest) {
        if (isCompleted(quest)) {
            return true;
        }
        if (quest.invisible) {
            return false;
        }
        // A positive threshold hides the quest until that many of its tasks, required or not, are
        // complete.
        if (quest.invisibleUntilTasks > 0 && completedTaskCount(quest) < quest.invisibleUntilTasks) {
            return false;
        }
        // Exclusion hides a quest only when the book enables it; otherwise excluded quests stay
        // shown.
        if (book.hideExcludedQuests && isExcluded(quest)) {
            return false;
        }
        if (quest.effectiveHideUntilDepsComplete() && !areDependenciesMet(quest)) {
            return false;
        }
        // Dependencies that do not resolve to a quest are ignored here, and each resolved one goes
        // through the memoized isVisible.
        if (quest.effectiveHideUntilDepsVisible()) {
            for (String depId : quest.dependencies) {
                Quest dependency = book.quest(depId);
                if (dependency != null && !isVisible(dependency)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Whether the quest's description/tasks are hidden from the UI.
     * Completed quests always show their text.
     */
    public boolean isTextHidden(Quest quest) {
        if (isCompleted(quest)) {
            return false;
        }
        // Hide-until-complete applies regardless of dependencies, while hide-details applies only
        // while dependencies are unmet.
        if (quest.effectiveHideTextUntilComplete()) {
            return true;
        }
        return quest.effectiveHideDetailsUntilStartable() && !areDependenciesMet(quest);
    }

    /**
     * Whether the book UI shows the chapter card. A chapter with pure-link children
     * and no quests is shown as a navigation card unless marked always-invisible.
     */
    public boolean isChapterVisible(Chapter chapter) {
        if (chapter.alwaysInvisible) {
            return false;
        }
        // A single visible quest is enough; each quest checked on the way adds its result to
        // visibleCache.
        for (Quest quest : chapter.quests) {
            if (isVisible(quest)) {
                return true;
            }
        }
        // A chapter that has quests but none visible stays hidden even if it also has links.
        return !chapter.links.isEmpty() && chapter.quests.isEmpty();
    }

    // ------------------------------------------------------ chapter progress

    /** Whether every required quest of the chapter is complete (vacuously false when empty of required). */
    public boolean isChapterComplete(Chapter chapter) {
        boolean hasRequired = false;
        for (Quest quest : chapter.quests) {
            if (quest.optional) {
                continue;
            }
            hasRequired = true;
            if (!isCompleted(quest)) {
                return false;
            }
        }
        // A chapter with no quests, or only optional ones, is never complete, so it can never
        // count as a completed chapter dependency.
        return hasRequired;
    }

    /** Chapter completion in 0..1, weighting each non-optional quest equally. */
    public double chapterFraction(Chapter chapter) {
        int total = 0;
        double sum = 0;
        for (Quest quest : chapter.quests) {
            if (quest.optional) {
                continue;
            }
            total++;
            // Incomplete quests are scaled by 0.999, so a quest with every task done but not yet
            // marked completed cannot push the chapter to 1.0. One completed quest and one at full
            // task progress give (1.0 + 0.999) / 2 = 0.9995.
            sum += isCompleted(quest) ? 1.0 : fraction(quest) * 0.999;
        }
        return total == 0 ? 0.0 : sum / total;
    }

    /** Book-wide completion in 0..1 over all non-optional quests. */
    public double bookFraction() {
        int total = 0;
        double sum = 0;
        for (Chapter chapter : book.chapters) {
            for (Quest quest : chapter.quests) {
                if (quest.optional) {
                    continue;
                }
                total++;
                // Only whole completions count; partial task progress adds nothing here, unlike in
                // chapterFraction.
                sum += isCompleted(quest) ? 1.0 : 0.0;
            }
        }
        return total == 0 ? 0.0 : sum / total;
    }

    // -------------------------------------------------------------- rewards

    /** Whether this viewer has claimed the reward (team vs player axis). */
    public boolean isClaimed(Reward reward, UUID viewer) {
        // Team rewards are claimed once for the whole team and ignore the viewer; all other
        // rewards are tracked per player.
        return reward.isTeamReward()
                ? progress.isTeamClaimed(reward.id())
                : progress.isPlayerClaimed(viewer, reward.id());
    }

    /** Whether the viewer can claim this reward now. */
    public boolean canClaim(Reward reward, UUID viewer) {
        Quest quest = reward.quest;
        // Requires the owning quest to be completed and the reward still unclaimed on its own
        // axis.
        if (quest == null || !isCompleted(quest) || isClaimed(reward, viewer)) {
            return false;
        }
        // Either the reward or its quest can opt out of the team's reward blocking.
        if (progress.rewardsBlocked && !reward.ignoreRewardBlocking && !quest.ignoreRewardBlocking) {
            return false;
        }
        return true;
    }

    /** Whether the quest still has rewards waiting to be claimed. */
    public boolean hasUnclaimedRewards(Quest quest, UUID viewer) {
        if (!isCompleted(quest)) {
            return false;
        }
        for (Reward reward : quest.rewards) {
            // Rewards with INVISIBLE autoclaim never make a quest count as having unclaimed
            // rewards.
            if (reward.effectiveAutoclaim() == AutoclaimMode.INVISIBLE) {
                continue;
            }
            if (canClaim(reward, viewer)) {
                return true;
            }
        }
        return false;
    }

    /** Whether the chapter has any unclaimed rewards left. */
    public boolean hasUnclaimedRewards(Chapter chapter, UUID viewer) {
        for (Quest quest : chapter.quests) {
            if (hasUnclaimedRewards(quest, viewer)) {
                return true;
            }
        }
        return false;
    }

    /** Whether every reward of the quest is claimed by this viewer. */
    public boolean allRewardsClaimed(Quest quest, UUID viewer) {
        // INVISIBLE rewards are included, completion is not required, and a quest with no rewards
        // returns true.
        for (Reward reward : quest.rewards) {
            if (!isClaimed(reward, viewer)) {
                return false;
            }
        }
        return true;
    }
}
