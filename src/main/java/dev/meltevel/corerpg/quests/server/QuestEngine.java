/*
 * Drives every change to a team's quest progress on the server. Game events enter through trigger
 * and onKill, and tick drains queued inventory checks and runs polling tasks. Each path builds a
 * QuestLogic over the team's TeamProgress and hands the task a Ctx; the Ctx's setProgress leads
 * into setTaskProgress, then checkQuest and completeQuest. Completion records timestamps, fires
 * events and toasts, autoclaims rewards, checks chapter and book completion and rechecks
 * dependents, which can recurse back into completeQuest up to the depth limit. Rewards are granted
 * through a RewardCtx, which gives items and collects a summary that flush sends; a repeatable
 * quest resets once its rewards are all claimed.
 */
package dev.meltevel.corerpg.quests.server;

import dev.meltevel.corerpg.quests.CoreQuests;
import dev.meltevel.corerpg.quests.api.CoreQuestsEvents;
import dev.meltevel.corerpg.quests.book.AutoclaimMode;
import dev.meltevel.corerpg.quests.book.Chapter;
import dev.meltevel.corerpg.quests.book.Icon;
import dev.meltevel.corerpg.quests.book.Quest;
import dev.meltevel.corerpg.quests.book.QuestBook;
import dev.meltevel.corerpg.quests.book.QuestObject;
import dev.meltevel.corerpg.quests.book.RewardTable;
import dev.meltevel.corerpg.quests.config.CoreConfig;
import dev.meltevel.corerpg.quests.item.LootCrateItem;
import dev.meltevel.corerpg.quests.network.Payloads;
import dev.meltevel.corerpg.quests.progress.QuestLogic;
import dev.meltevel.corerpg.quests.progress.QuestRecord;
import dev.meltevel.corerpg.quests.progress.TeamProgress;
import dev.meltevel.corerpg.quests.reward.Reward;
import dev.meltevel.corerpg.quests.reward.RewardContext;
import dev.meltevel.corerpg.quests.task.Task;
import dev.meltevel.corerpg.quests.task.TaskContext;
import dev.meltevel.corerpg.quests.task.TriggerEvent;
import dev.meltevel.corerpg.quests.task.TriggerKind;
import dev.meltevel.corerpg.quests.team.Team;
import dev.meltevel.corerpg.quests.util.TextUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Prediction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.jetbrains.annotations.Nullable;

/**
 * Processes all quest-progress changes: trigger dispatch, task advancement, quest/chapter
 * completion, dependency rechecks, rewards and claiming.
 */
public final class QuestEngine {

    /**
     * Entity type tag in the "c" namespace. dropLootCrate checks a killed entity's type against it
     * to choose the boss drop chance over the monster and passive ones.
     */
    private static final TagKey<EntityType<?>> BOSSES =
            TagKey.create(Registries.ENTITY_TYPE, Identifier.fromNamespaceAndPath("c", "bosses"));

    /**
     * Shared server state that supplies the book, teams, per-team progress, sync marking and
     * packet sending. Every method fetches the book through it on each call instead of holding it.
     */
    private final ServerQuests sq;
    /**
     * Ids of players waiting for an inventory trigger on the next tick. Because this is a set,
     * several schedules for one player within a tick collapse into one check, and the linked order
     * handles players in the order they were first queued.
     */
    private final Set<UUID> inventoryChecks = new LinkedHashSet<>();
    /**
     * Counts ticks since construction and is only ever incremented. tick uses it to stagger
     * polling across players.
     */
    private int tickCounter;

    /** Completion cascade guard (a quest completion can re-trigger rechecks). */
    private int depth;

    QuestEngine(ServerQuests sq) {
        this.sq = sq;
    }

    // ----- triggers --------------------------------------------------------------

    /** Dispatches an event to the player's active, progressable tasks of that kind. */
    public void trigger(ServerPlayer player, TriggerEvent event) {
        // Spectators only receive stage events.
        if (player.isSpectator() && event.kind() != TriggerKind.STAGE) return;
        QuestBook book = sq.book();
        List<Task> tasks = book.tasksFor(event.kind());
        // An event kind with no registered tasks returns here, before any team or progress lookup.
        if (tasks.isEmpty()) return;
        Team team = sq.teamOf(player);
        TeamProgress progress = sq.progress(team);
        // One logic view over the team's progress serves the whole loop. Each task gets its own
        // Ctx bound to that task, so progress written through it lands on that task only.
        QuestLogic logic = new QuestLogic(book, progress);
        for (Task t : tasks) {
            if (logic.canProgress(t)) {
                t.onTrigger(new Ctx(team, progress, t, player), event);
            }
        }
    }

    /** Queues an inventory recalculation for the player (next server tick). */
    public void scheduleInventoryCheck(ServerPlayer player) {
        // Nothing is queued when no task listens for inventory events, so books without such tasks
        // never fill the queue.
        if (!sq.book().tasksFor(TriggerKind.INVENTORY).isEmpty()) inventoryChecks.add(player.getUUID());
    }

    // ----- called by KilledTriggerMixin and ServerQuests -------------------------

    public void onKill(ServerPlayer player, Entity killed) {
        // The kill trigger runs before the crate roll. A crate drop is attempted on every kill,
        // whether or not any task matched.
        trigger(player, new TriggerEvent.Kill(killed));
        dropLootCrate(killed);
    }

    /** Server tick: drains the inventory queue and runs staggered task polling. */
    void tick() {
        tickCounter++;
        if (!inventoryChecks.isEmpty()) {
            // The queue is copied and then cleared before triggering. A schedule made during a
            // trigger in this batch lands in the emptied set and waits for the next tick, instead
            // of changing the set being looped over.
            List<UUID> batch = new ArrayList<>(inventoryChecks);
            inventoryChecks.clear();
            for (UUID id : batch) {
                // Players who logged out after being queued resolve to null and are dropped from
                // the batch.
                ServerPlayer p = sq.server().getPlayerList().getPlayer(id);
                if (p != null) trigger(p, new TriggerEvent.Inventory());
            }
        }
        QuestBook book = sq.book();
        // detectionDelay is raised to at least 1 so the modulo below never divides by zero. A
        // delay of 1 polls every player on every tick.
        int delay = Math.max(1, book.detectionDelay);
        // This early return comes after the inventory queue above has already been drained.
        if (book.pollingTasks().isEmpty()) return;
        for (ServerPlayer player : sq.server().getPlayerList().getPlayers()) {
            // Stagger by player id so not every player is polled on the same tick.
            if ((tickCounter + (player.getId() & 0x7fffffff)) % delay != 0) continue;
            // Spectators are never polled. trigger, by contrast, still passes stage events to
            // them.
            if (player.isSpectator()) continue;
            Team team = sq.teamOf(player);
            TeamProgress progress = sq.progress(team);
            QuestLogic logic = new QuestLogic(book, progress);
            for (Task t : book.pollingTasks()) {
                if (logic.canProgress(t)) t.poll(new Ctx(team, progress, t, player));
            }
        }
    }

    // ----- progress updates ------------------------------------------------------

    /** Full progress recheck of all unfinished quests for a player's team. */
    public void recheckAll(ServerPlayer player) {
        Team team = sq.teamOf(player);
        TeamProgress progress = sq.progress(team);
        QuestBook book = sq.book();
        for (Quest quest : book.allQuests()) {
            // The logic view is rebuilt for each quest, so each quest is judged against progress
            // as the previous iteration's rechecks and completions left it.
            QuestLogic logic = new QuestLogic(book, progress);
            if (logic.isCompleted(quest)) continue;
            for (Task task : quest.tasks) {
                // recheck lets each progressable task recompute its value from the player's
                // current state before the quest is tested.
                if (logic.canProgress(task)) task.recheck(new Ctx(team, progress, task, player));
            }
            // checkQuest runs even when no task changed. A quest whose tasks were already full,
            // but whose dependencies only now hold, can therefore complete here.
            checkQuest(team, progress, quest, player);
        }
    }

    /** Sets a task's progress; fires task/quest completion events on threshold crossings. */
    public void setTaskProgress(Team team, TeamProgress progress, Task task, long value,
                                @Nullable ServerPlayer actor) {
        // Clamps into the range 0 to maxProgress. With maxProgress 10, a value of 15 stores 10 and
        // a value of -3 stores 0, so callers may pass raw counts.
        long clamped = Math.max(0L, Math.min(value, task.maxProgress()));
        long old = progress.taskProgress(task.id());
        // An unchanged value returns before any sync or event. Repeated polls that report the same
        // count fire nothing.
        if (clamped == old) return;
        progress.setTaskProgress(task.id(), clamped);
        // Sync is marked before the quest-less return below, so progress on a task without a quest
        // still reaches clients.
        sq.markSync(team);
        Quest quest = task.quest;
        if (quest == null) return;
        // Only the first move off zero can start the quest. The start time is kept if another task
        // already set it, so QUEST_STARTED fires once per run until resetForRepeat clears started.
        if (old == 0L && clamped > 0L) {
            QuestRecord rec = progress.recordOrCreate(quest.id());
            if (rec.started == 0L) {
                rec.started = System.currentTimeMillis();
                CoreQuestsEvents.QUEST_STARTED.invoker().onQuestStarted(team, quest, actor);
            }
        }
        // Completion fires only on the crossing from below max to max. Setting a full task again,
        // or lowering it, fires nothing.
        if (clamped >= task.maxProgress() && old < task.maxProgress()) {
            CoreQuestsEvents.TASK_COMPLETED.invoker().onTaskCompleted(team, task, actor);
            // The per-task toast appears only for quests with several tasks that still have open
            // ones. When the last task finishes, the quest toast announces it instead.
            if (quest.tasks.size() > 1 && !new QuestLogic(sq.book(), progress).areTasksComplete(quest)) {
                notifyTeam(team, Payloads.NotifyKind.TASK_COMPLETED, task, task.displayTitle(),
                        quest.displayTitle(), task.displayIcon());
            }
            // checkQuest then decides whether the whole quest completes, which can cascade through
            // completeQuest.
            checkQuest(team, progress, quest, actor);
        }
    }

    /** Completes the quest if all conditions are met; fires chapter progress as well. */
    public void checkQuest(Team team, TeamProgress progress, Quest quest, @Nullable ServerPlayer actor) {
        QuestLogic logic = new QuestLogic(sq.book(), progress);
        // A quest that is completed, excluded or on cooldown is left as it is. So is any quest
        // while the team's progress is locked.
        if (logic.isCompleted(quest) || progress.locked || logic.isExcluded(quest)
                || logic.isOnCooldown(quest)) {
            return;
        }
        // Completion needs both full tasks and met dependencies. A quest with full tasks but
        // missing dependencies can complete later, when onQuestStateChanged rechecks it after a
        // dependency finishes.
        if (logic.areTasksComplete(quest) && logic.areDependenciesMet(quest)) {
            completeQuest(team, progress, quest, actor, true);
        }
    }

    /**
     * Marks a quest complete and runs every follow-up step. notify is false for forceComplete, so
     * no toasts are sent there, while events, commands and autoclaims still run.
     */
    private void completeQuest(Team team, TeamProgress progress, Quest quest,
                               @Nullable ServerPlayer actor, boolean notify) {
        // Each nested completion from dependency rechecks raises depth. Past 64 nested levels the
        // chain stops with a warning and leaves that quest incomplete rather than recursing
        // further.
        if (depth > 64) {
            CoreQuests.LOG.warn("Quest completion chain is too deep at {}; stopping", quest.id());
            return;
        }
        depth++;
        // depth is lowered in finally, so an exception from a listener or reward cannot leave the
        // counter raised for later completions.
        try {
            long now = System.currentTimeMillis();
            QuestRecord rec = progress.recordOrCreate(quest.id());
            // A quest completed without a recorded start, such as one forced by an admin, gets the
            // same time for start and completion.
            if (rec.started == 0L) rec.started = now;
            rec.completed = now;
            // timesCompleted keeps counting across repeats, because resetForRepeat clears the
            // timestamps but not this counter.
            rec.timesCompleted++;
            rec.cooldownUntil = 0L;
            // Make sure ALL tasks read as 100%.
            for (Task t : quest.tasks) {
                // Tasks are filled directly on progress, not through setTaskProgress. Filling them
                // fires no task events and cannot re-enter checkQuest.
                if (progress.taskProgress(t.id()) < t.maxProgress()) {
                    progress.setTaskProgress(t.id(), t.maxProgress());
                }
            }
            sq.markSync(team);
            if (CoreConfig.SERVER.logCompletions.get()) {
                CoreQuests.LOG.info("Team {} completed quest {} ({})", team.name(), quest.id(),
                        TextUtil.plain(quest.displayTitle().getString()));
            }
            // The event fires before toasts, the command and autoclaim, so listeners see the quest
            // completed while its rewards are still unclaimed.
            CoreQuestsEvents.QUEST_COMPLETED.invoker().onQuestCompleted(team, quest, actor);
            if (notify && !quest.disableCompletionToast) {
                notifyTeam(team, Payloads.NotifyKind.QUEST_COMPLETED, quest, quest.displayTitle(),
                        Component.translatable("corerpg_quests.toast.quest_completed"), quest.displayIcon());
            }
            // A blank command is skipped.
            if (!quest.completionCommand.isBlank()) runCompletionCommand(quest, actor, team);
            // Autoclaim rewards; a repeatable quest without rewards resets right away.
            autoclaim(team, quest);
            // A repeatable quest with no rewards has no claim that could reach the reset in claim,
            // so it resets here at once. One with rewards resets after its last reward is claimed.
            if (quest.repeatable && quest.rewards.isEmpty()) {
                resetForRepeat(team, progress, quest);
            }
            // Chapter + book completion.
            checkChapter(team, progress, quest.chapter(), actor, notify);
            // Quests depending on this quest or its chapter may now be completable.
            onQuestStateChanged(team, progress, quest, actor);
        } finally {
            depth--;
        }
    }

    /** Rechecks quests that depend on the given quest or its chapter. */
    private void onQuestStateChanged(Team team, TeamProgress progress, Quest quest, @Nullable ServerPlayer actor) {
        QuestBook book = sq.book();
        // Dependents of the quest and of its chapter are merged into one set, so a quest that
        // depends on both is rechecked once.
        Set<Quest> toRecheck = new HashSet<>(book.dependents(quest.id()));
        toRecheck.addAll(book.dependents(quest.chapter().id()));
        if (toRecheck.isEmpty()) return;
        // Online members are fetched once. With nobody online, tasks are not rechecked, but
        // checkQuest still runs for each dependent.
        List<ServerPlayer> members = team.onlineMembers(sq.server());
        for (Quest dependent : toRecheck) {
            // Rebuilt for each dependent, because checkQuest on an earlier dependent may already
            // have completed more quests.
            QuestLogic logic = new QuestLogic(book, progress);
            if (logic.isCompleted(dependent)) continue;
            for (ServerPlayer member : members) {
                for (Task t : dependent.tasks) {
                    // Tasks are rechecked once per online member, so tasks that read a player's
                    // state can pick up whichever member satisfies them.
                    if (logic.canProgress(t)) t.recheck(new Ctx(team, progress, t, member));
                }
            }
            // This checkQuest can call completeQuest again; that recursion is what depth bounds.
            checkQuest(team, progress, dependent, actor);
        }
    }

    private void checkChapter(Team team, TeamProgress progress, Chapter chapter,
                              @Nullable ServerPlayer actor, boolean notify) {
        QuestLogic logic = new QuestLogic(sq.book(), progress);
        // A nonzero chapter timestamp means the chapter is already complete. The event and toast
        // fire once, until a reset writes zero back.
        if (progress.chapterCompleted(chapter.id()) == 0L && logic.isChapterComplete(chapter)) {
            progress.setChapterCompleted(chapter.id(), System.currentTimeMillis());
            CoreQuestsEvents.CHAPTER_COMPLETED.invoker().onChapterCompleted(team, chapter, actor);
            if (notify) {
                notifyTeam(team, Payloads.NotifyKind.CHAPTER_COMPLETED, chapter, chapter.displayTitle(),
                        Component.translatable("corerpg_quests.toast.chapter_completed"), chapter.displayIcon());
            }
            // Book done = every quest anywhere in the book is done. Set a special flag chapter.
            if (progress.chapterCompleted("book") == 0L
                    && logic.bookFraction() >= 1.0) {
                // The book flag is tested only when some chapter has just completed, and it
                // requires bookFraction to reach 1.0. Both reset paths write zero back to this
                // entry.
                progress.setChapterCompleted("book", System.currentTimeMillis());
                if (notify) {
                    notifyTeam(team, Payloads.NotifyKind.BOOK_COMPLETED, sq.book(), sq.book().displayTitle(),
                            Component.translatable("corerpg_quests.toast.book_completed"), sq.book().displayIcon());
                }
            }
        }
    }

    private void runCompletionCommand(Quest quest, @Nullable ServerPlayer actor, Team team) {
        String cmd = quest.completionCommand;
        if (actor != null) {
            // {p} and {uuid} are replaced only when there is an actor. Without one, those
            // placeholders stay in the command text as written.
            cmd = cmd.replace("{p}", actor.getGameProfile().name())
                    .replace("{uuid}", actor.getStringUUID());
        }
        // {team} and {quest} are always filled. For quest id q1, "tag {p} add {quest}" with an
        // actor named abc becomes "tag abc add q1".
        cmd = cmd.replace("{team}", team.id().toString())
                .replace("{quest}", quest.id());
        // Stripping a leading slash makes "/say hi" and "say hi" run the same text.
        if (cmd.startsWith("/")) cmd = cmd.substring(1);
        // The command runs as the server's own source with output suppressed, so no feedback is
        // printed. With an actor, it runs at the actor's position and level and with the actor as
        // entity, so @s and relative coordinates resolve to that player.
        CommandSourceStack source = sq.server().createCommandSourceStack()
                .withSuppressedOutput();
        if (actor != null) source = source.withEntity(actor).withPosition(actor.position()).withLevel(actor.level());
        sq.server().getCommands().performPrefixedCommand(source, cmd);
    }

    // ----- submit / custom triggers ----------------------------------------------

    /** Submits items for a task that supports submission. */
    public void submit(ServerPlayer player, String taskId) {
        Task task = sq.book().task(taskId);
        // An unknown id, or a task that refuses submission, returns silently, so a stale client
        // request does nothing.
        if (task == null || !task.canSubmit()) return;
        Team team = sq.teamOf(player);
        TeamProgress progress = sq.progress(team);
        // Submission passes through the same canProgress gate as triggers.
        if (!new QuestLogic(sq.book(), progress).canProgress(task)) return;
        task.submit(new Ctx(team, progress, task, player));
    }

    /** Fires a custom trigger for the player. */
    public void customTrigger(ServerPlayer player, String triggerId, long amount) {
        // Custom events go through trigger, so spectators cannot fire them.
        trigger(player, new TriggerEvent.Custom(triggerId, amount));
    }

    // ----- rewards ---------------------------------------------------------------

    /** Claims a reward (by id) for the player. {@code choice} picks the entry of rewards that need a choice. */
    public boolean claim(ServerPlayer player, String rewardId, int choice) {
        Reward reward = sq.book().reward(rewardId);
        // An unknown reward id yields false, the same as a refused claim.
        return reward != null && claim(player, reward, choice, true);
    }

    /**
     * Returns true once the reward is marked claimed, even if granting it then throws.
     */
    public boolean claim(ServerPlayer player, Reward reward, int choice, boolean notify) {
        Team team = sq.teamOf(player);
        TeamProgress progress = sq.progress(team);
        QuestLogic logic = new QuestLogic(sq.book(), progress);
        // canClaim is asked before anything changes, so a refused claim leaves progress and sync
        // untouched.
        if (!logic.canClaim(reward, player.getUUID())) return false;
        // A reward that needs a choice must come with a non-negative choice index. The -1 passed
        // by autoclaim and claimAll is refused, and those callers also skip such rewards.
        if (reward.needsChoice() && choice < 0) return false;
        // Mark claimed first (claim-then-grant: a broken reward can't be claimed twice).
        if (reward.isTeamReward()) progress.setTeamClaimed(reward.id(), true);
        else progress.setPlayerClaimed(player.getUUID(), reward.id(), true);
        // Sync is marked before granting, so the claimed flag reaches clients even when the grant
        // fails.
        sq.markSync(team);
        RewardCtx ctx = new RewardCtx(player, notify, choice);
        try {
            // A failing reward is logged, not rethrown, so flush and the claim event still run.
            reward.claim(ctx);
        } catch (RuntimeException e) {
            CoreQuests.LOG.error("Reward {} failed for {}", reward.id(), player.getGameProfile().name(), e);
        }
        ctx.flush();
        CoreQuestsEvents.REWARD_CLAIMED.invoker().onRewardClaimed(player, reward);
        // Repeatable quest: everything claimed → reset.
        Quest quest = reward.quest;
        // For a repeatable quest, the claim that makes allRewardsClaimed true for this player
        // resets the quest for the whole team. A fresh logic view is built because the claimed
        // flag has just changed.
        if (quest != null && quest.repeatable
                && new QuestLogic(sq.book(), progress).allRewardsClaimed(quest, player.getUUID())) {
            resetForRepeat(team, progress, quest);
        }
        return true;
    }

    /** Claims all non-choice rewards in the scope (book/chapter/quest). */
    public int claimAll(ServerPlayer player, String scopeId) {
        QuestBook book = sq.book();
        // An empty scope id means the whole book; any other id is looked up. An unknown id, or one
        // naming a task or reward, falls to the default branch and returns 0.
        QuestObject scope = scopeId.isEmpty() ? book : book.get(scopeId);
        List<Quest> quests = new ArrayList<>();
        switch (scope) {
            case QuestBook b -> quests.addAll(b.allQuests());
            case Chapter c -> quests.addAll(c.quests);
            case Quest q -> quests.add(q);
            case null, default -> {
                return 0;
            }
        }
        int count = 0;
        // One RewardCtx collects items and lines across every claim, so the player receives a
        // single summary at the end instead of one per reward.
        RewardCtx ctx = new RewardCtx(player, true, -1);
        Team team = sq.teamOf(player);
        TeamProgress progress = sq.progress(team);
        for (Quest q : quests) {
            // The reward list is copied before iterating, so the loop walks a snapshot while
            // rewards run.
            for (Reward r : List.copyOf(q.rewards)) {
                // Choice rewards are left for an explicit claim, because no choice can be given
                // here.
                if (r.needsChoice()) continue;
                // Rewards flagged excludeFromClaimAll are still taken when the scope is a single
                // quest, but are skipped for chapter and book scopes.
                if (r.excludeFromClaimAll && !(scope instanceof Quest)) continue;
                QuestLogic logic = new QuestLogic(book, progress);
                if (!logic.canClaim(r, player.getUUID())) continue;
                // Unlike the single claim, sync is marked once after the loop, and only when
                // something was claimed.
                if (r.isTeamReward()) progress.setTeamClaimed(r.id(), true);
                else progress.setPlayerClaimed(player.getUUID(), r.id(), true);
                try {
                    r.claim(ctx);
                } catch (RuntimeException e) {
                    CoreQuests.LOG.error("Reward {} failed", r.id(), e);
                }
                CoreQuestsEvents.REWARD_CLAIMED.invoker().onRewardClaimed(player, r);
                // count includes rewards whose grant threw, since they were marked claimed before
                // granting.
                count++;
            }
            // The repeat reset is checked once per quest, after all of that quest's rewards have
            // been processed.
            if (q.repeatable && new QuestLogic(book, progress).allRewardsClaimed(q, player.getUUID())) {
                resetForRepeat(team, progress, q);
            }
        }
        // The combined summary is sent after every quest, including any that were reset above.
        ctx.flush();
        if (count > 0) sq.markSync(team);
        return count;
    }

    /** On completion: auto-claim all autoclaimable rewards. */
    private void autoclaim(Team team, Quest quest) {
        List<ServerPlayer> members = team.onlineMembers(sq.server());
        for (Reward r : List.copyOf(quest.rewards)) {
            AutoclaimMode mode = r.effectiveAutoclaim();
            // Rewards whose mode does not claim, and choice rewards, are left for the player to
            // claim.
            if (!mode.claims() || r.needsChoice()) continue;
            for (ServerPlayer member : members) {
                // Toasts and the summary are shown only for ENABLED; any other claiming mode
                // grants silently. A player reward is offered to each online member in turn, and a
                // member refused by canClaim simply gets false back.
                claim(member, r, -1, mode == AutoclaimMode.ENABLED);
                if (r.isTeamReward()) break; // claimed once for the team
            }
        }
    }

    /** Autoclaims pending rewards of quests the team has already completed. */
    public void autoclaimPending(ServerPlayer player) {
        Team team = sq.teamOf(player);
        // canClaim is checked here and again inside claim, so a reward already taken by another
        // path is skipped.
        QuestLogic logic = sq.logic(team);
        for (Quest quest : sq.book().allQuests()) {
            if (!logic.isCompleted(quest)) continue;
            for (Reward r : List.copyOf(quest.rewards)) {
                AutoclaimMode mode = r.effectiveAutoclaim();
                if (!mode.claims() || r.needsChoice()) continue;
                if (logic.canClaim(r, player.getUUID())) {
                    claim(player, r, -1, mode == AutoclaimMode.ENABLED);
                }
            }
        }
    }

    /** Resets a repeatable quest (cooldown optional) for the team. */
    private void resetForRepeat(Team team, TeamProgress progress, Quest quest) {
        QuestRecord rec = progress.recordOrCreate(quest.id());
        rec.completed = 0L;
        rec.started = 0L;
        long now = System.currentTimeMillis();
        // repeatCooldown is in seconds. A cooldown of 60 sets cooldownUntil to now plus 60000 ms;
        // 0 or less clears it, so the quest can be redone at once.
        rec.cooldownUntil = quest.repeatCooldown > 0L ? now + quest.repeatCooldown * 1000L : 0L;
        // Task progress, claim flags and the chapter's completion mark are cleared, so the chapter
        // can complete and fire its events again. timesCompleted is kept.
        for (Task t : quest.tasks) progress.setTaskProgress(t.id(), 0L);
        for (Reward r : quest.rewards) progress.clearClaims(r.id());
        progress.setChapterCompleted(quest.chapter().id(), 0L);
        sq.markSync(team);
    }

    // ----- admin progress operations ---------------------------------------------

    /** Force-completes a quest/chapter/book for the team, with regular completion events. */
    public void forceComplete(Team team, QuestObject object, @Nullable ServerPlayer actor) {
        TeamProgress progress = sq.progress(team);
        for (Quest quest : questsIn(object)) {
            // Already completed quests are skipped, so forcing a chapter completes only the rest
            // and does not bump their counts. completeQuest is called directly, bypassing
            // checkQuest, so dependencies, locks, exclusions and cooldowns are not consulted.
            if (!progress.isQuestCompleted(quest.id())) {
                completeQuest(team, progress, quest, actor, false);
            }
        }
        sq.markSync(team);
    }

    /** Resets progress (quest/chapter/book) without rewards or events. Locks remain. */
    public void reset(Team team, QuestObject object) {
        TeamProgress progress = sq.progress(team);
        if (object instanceof QuestBook) {
            // A book reset wipes everything through resetAll, then writes back the locked and
            // rewardsBlocked flags, so those admin settings survive it.
            boolean locked = progress.locked;
            boolean rewardsBlocked = progress.rewardsBlocked;
            progress.resetAll();
            progress.locked = locked;
            progress.rewardsBlocked = rewardsBlocked;
        } else {
            for (Quest quest : questsIn(object)) {
                // A narrower reset drops each quest's record, task progress, claims and chapter
                // mark. The book mark is cleared too, since the book can no longer be complete.
                progress.removeRecord(quest.id());
                quest.tasks.forEach(t -> progress.setTaskProgress(t.id(), 0L));
                quest.rewards.forEach(r -> progress.clearClaims(r.id()));
                progress.setChapterCompleted(quest.chapter().id(), 0L);
            }
            progress.setChapterCompleted("book", 0L);
        }
        sq.markSync(team);
        // Re-evaluate progress for all online members.
        for (ServerPlayer member : team.onlineMembers(sq.server())) {
            // recheckAll for each online member lets tasks whose conditions still hold refill at
            // once. This can complete quests again, with normal events.
            recheckAll(member);
        }
    }

    /**
     * A task maps to its quest, so an admin action aimed at a task acts on the whole quest. A task
     * without a quest, or any other object, gives an empty list, and the caller does nothing.
     */
    private List<Quest> questsIn(QuestObject object) {
        List<Quest> list = new ArrayList<>();
        switch (object) {
            case QuestBook b -> list.addAll(b.allQuests());
            case Chapter c -> list.addAll(c.quests);
            case Quest q -> list.add(q);
            case Task t when t.quest != null -> list.add(t.quest);
            default -> {
            }
        }
        return list;
    }

    // ----- loot crates / emergency items -----------------------------------------

    /** Opens a loot crate: rolls the table and grants the rewards immediately. */
    public void openCrate(ServerPlayer player, RewardTable table) {
        // Rolled rewards are granted straight away. No claim flags are stored and no claim event
        // fires.
        RewardCtx ctx = new RewardCtx(player, true, -1);
        for (Reward reward : table.roll(player.getRandom())) reward.claim(ctx);
        ctx.flush();
    }

    /** Spawns a loot-crate drop when dropChance hits (only crate tables win here). */
    private void dropLootCrate(Entity killed) {
        QuestBook book = sq.book();
        // A drop needs lootCrateDrops enabled on the book and a living victim that is not a
        // player.
        if (!book.lootCrateDrops || !(killed instanceof LivingEntity living) || killed instanceof Player) return;
        boolean boss = killed.getType().builtInRegistryHolder().is(BOSSES);
        // A boss-tagged entity counts as a boss even if it is also an Enemy. A monster is a
        // non-boss Enemy, and everything else uses the passive chance.
        boolean monster = !boss && killed instanceof Enemy;
        for (RewardTable table : book.tables) {
            if (!table.lootCrate) continue;
            double chance = boss ? table.bossDropChance : monster ? table.monsterDropChance : table.passiveDropChance;
            // Chances are percentages. With a chance of 2.5, nextDouble() * 100 falls below 2.5
            // about 2.5% of the time. Each crate table rolls on its own, so one kill can drop
            // several crates.
            if (chance <= 0.0 || living.getRandom().nextDouble() * 100.0 >= chance) continue;
            // The crate spawns half a block above the entity's position.
            ItemEntity drop = new ItemEntity(killed.level(), killed.getX(), killed.getY() + 0.5,
                    killed.getZ(), LootCrateItem.of(table));
            drop.setDefaultPickUpDelay();
            killed.level().addFreshEntity(drop);
        }
    }

    /** Grants the book's emergency items with a per-player cooldown. */
    public boolean giveEmergencyItems(ServerPlayer player) {
        QuestBook book = sq.book();
        if (book.emergencyItems.isEmpty()) return false;
        TeamProgress progress = sq.progressOf(player);
        long now = System.currentTimeMillis();
        // The cooldown is in seconds. With a cooldown of 300 and a last use at time T, a request
        // at T plus 120000 ms finds cooldownEnd minus now equal to 180000 ms, which is shown as
        // 180 seconds.
        long cooldownEnd = progress.emergencyUsed(player.getUUID())
                + book.emergencyItemsCooldown * 1000L;
        if (now < cooldownEnd) {
            player.sendOverlayMessage(Component.translatable("corerpg_quests.emergency.cooldown",
                    TextUtil.duration((cooldownEnd - now) / 1000L)));
            return false;
        }
        // The use time is stored before any item is given.
        progress.setEmergencyUsed(player.getUUID(), now);
        RewardCtx ctx = new RewardCtx(player, true, -1);
        // Each configured stack is copied, so inserting it into the inventory does not consume the
        // book's own stacks.
        book.emergencyItems.forEach(stack -> ctx.giveItem(stack.copy()));
        ctx.flush();
        return true;
    }

    // ----- notifications ---------------------------------------------------------

    private void notifyTeam(Team team, Payloads.NotifyKind kind, QuestObject object,
                            Component title, Component description, Icon icon) {
        // The kind is sent as its ordinal, so the number clients receive depends on NotifyKind's
        // declaration order.
        Payloads.Notify payload = new Payloads.Notify(kind.ordinal(), object.id(),
                title, description, icon.stack());
        // Only online members receive the notification.
        for (ServerPlayer member : team.onlineMembers(sq.server())) sq.send(member, payload);
    }

    // ----- task context ----------------------------------------------------------

    private final class Ctx implements TaskContext {

        /**
         * A Ctx is bound to one task and one player, and everything it writes goes to that task in
         * the team's progress.
         */
        private final Team team;
        private final TeamProgress progress;
        private final Task task;
        private final ServerPlayer player;

        Ctx(Team team, TeamProgress progress, Task task, ServerPlayer player) {
            this.team = team;
            this.progress = progress;
            this.task = task;
            this.player = player;
        }

        @Override
        public ServerPlayer player() {
            return player;
        }

        @Override
        public long progress() {
            // Reads live from progress, so it reflects changes made earlier in the same dispatch.
            return progress.taskProgress(task.id());
        }

        @Override
        public void setProgress(long value) {
            // Routes through setTaskProgress with this player as actor, so clamping, events and
            // quest completion all apply.
            setTaskProgress(team, progress, task, value, player);
        }

        @Override
        public Set<String> stages() {
            return team.stages();
        }

        @Override
        public boolean isQuestCompleted(String questId) {
            return progress.isQuestCompleted(questId);
        }
    }

    // ----- reward context --------------------------------------------------------

    private final class RewardCtx implements RewardContext {

        /**
         * notify and choice are fixed for the whole context. items and lines hold the summary for
         * flush, capped at 64 distinct stacks and 32 lines.
         */
        private final ServerPlayer player;
        private final boolean notify;
        private final int choice;
        private final List<ItemStack> items = new ArrayList<>();
        private final List<Component> lines = new ArrayList<>();

        RewardCtx(ServerPlayer player, boolean notify, int choice) {
            this.player = player;
            this.notify = notify;
            this.choice = choice;
        }

        @Override
        public ServerPlayer player() {
            return player;
        }

        @Override
        public boolean shouldNotify() {
            return notify;
        }

        @Override
        public void giveItem(ItemStack stack) {
            // Empty stacks are neither given nor listed.
            if (stack.isEmpty()) return;
            ItemStack copy = stack.copy(); // `add` empties the stack passed in.
            // When add returns false, whatever did not fit is dropped as an item entity for the
            // player.
            if (!player.getInventory().add(stack)) player.drop(stack, false, Prediction.SERVER_ONLY);
            // Stacks of the same item with equal components merge into one summary entry: giving
            // 16 and then 16 more shows a single entry of 32.
            for (ItemStack shown : items) {
                if (ItemStack.isSameItemSameComponents(shown, copy)) {
                    shown.grow(copy.getCount());
                    return;
                }
            }
            // Beyond 64 distinct entries, items are still given but left out of the summary.
            if (items.size() < 64) items.add(copy);
        }

        @Override
        public void announce(Component text) {
            // Lines past 32 are dropped from the summary.
            if (lines.size() < 32) lines.add(text);
        }

        @Override
        public void toast(Component title, Component description, Icon icon) {
            // Toasts obey the same notify flag as the summary.
            if (notify) {
                sq.send(player, new Payloads.Notify(Payloads.NotifyKind.TOAST.ordinal(), "",
                        title, description, icon.stack()));
            }
        }

        @Override
        public void addStage(String stage) {
            // The stage is applied to the player's current team through the team manager.
            sq.teams().addStage(sq.teamOf(player), stage);
        }

        @Override
        public void removeStage(String stage) {
            sq.teams().removeStage(sq.teamOf(player), stage);
        }

        @Override
        public int choice() {
            return choice;
        }

        /** Syncs the inventory and sends the collected rewards summary. */
        void flush() {
            // Push inventory changes to the client right away.
            player.containerMenu.broadcastChanges();
            // The summary goes out only when notify is set and something was collected.
            if (notify && (!items.isEmpty() || !lines.isEmpty())) {
                sq.send(player, new Payloads.RewardsReceived(List.copyOf(items), List.copyOf(lines)));
            }
            // Clearing lets one context be flushed again without resending the same summary.
            items.clear();
            lines.clear();
        }
    }

    /**
     * Returns a new stack on each call, so a caller can change it without affecting other callers.
     */
    static ItemStack bookIcon() {
        return new ItemStack(Items.WRITABLE_BOOK);
    }
}
