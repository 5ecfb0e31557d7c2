/*
 * Declares one callback interface for each quest, task, chapter, reward, stage and team
 * notification, and pairs each with a static Event. Each event's combiner turns the current
 * listener list into a single invoker of the same interface, which calls every listener in
 * registration order. Code that raises a notification calls invoker() and the matching method, and
 * listeners join through register. Player arguments marked nullable may be null, so listeners must
 * check them before use.
 */
package dev.meltevel.corerpg.quests.api;

import dev.meltevel.corerpg.quests.book.Chapter;
import dev.meltevel.corerpg.quests.book.Quest;
import dev.meltevel.corerpg.quests.reward.Reward;
import dev.meltevel.corerpg.quests.task.Task;
import dev.meltevel.corerpg.quests.team.Team;

import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

/**
 * 由 {@link Event} 支持的事件中心。
 */
public final class CoreQuestsEvents {
    private CoreQuestsEvents() {
    }

    /** 一个任务已开始。{@code player} 是触发它的玩家。 */
    @FunctionalInterface
    public interface QuestStarted {
        /**
         * The player may be null, so listeners must not assume a player is present.
         */
        void onQuestStarted(Team team, Quest quest, @Nullable ServerPlayer player);
    }

    /** 一个任务已完成。 */
    @FunctionalInterface
    public interface QuestCompleted {
        void onQuestCompleted(Team team, Quest quest, @Nullable ServerPlayer player);
    }

    /** 一个任务目标已完成。 */
    @FunctionalInterface
    public interface TaskCompleted {
        void onTaskCompleted(Team team, Task task, @Nullable ServerPlayer player);
    }

    /** 一整章已完成。 */
    @FunctionalInterface
    public interface ChapterCompleted {
        void onChapterCompleted(Team team, Chapter chapter, @Nullable ServerPlayer player);
    }

    /** 一个奖励已被某个玩家领取。 */
    @FunctionalInterface
    public interface RewardClaimed {
        void onRewardClaimed(ServerPlayer player, Reward reward);
    }

    /** 一个自定义奖励已被发放给某个玩家。 */
    @FunctionalInterface
    public interface CustomReward {
        /**
         * The reward type is fully qualified because its simple name, CustomReward, is taken by
         * this nested interface.
         */
        void onCustomReward(ServerPlayer player, dev.meltevel.corerpg.quests.reward.types.CustomReward reward);
    }

    /** 一个阶段标记被添加到某个队伍上，或被移除。 */
    @FunctionalInterface
    public interface StageChanged {
        /**
         * The stage is passed as a plain string, and the same event covers both adding and
         * removing it.
         */
        void onStageChanged(Team team, String stage, boolean added);
    }

    /** 玩家队伍成员身份发生变化。 */
    @FunctionalInterface
    public interface TeamChanged {
        /**
         * Only from is nullable, and to is always supplied.
         */
        void onTeamChanged(ServerPlayer player, @Nullable Team from, Team to);
    }

    /**
     * The lambda receives a snapshot of the listeners and returns a new invoker. With no
     * listeners, the loop has nothing to run, so firing does nothing.
     */
    public static final Event<QuestStarted> QUEST_STARTED =
        Event.create(listeners -> (team, quest, player) -> {
            // Listeners run one after another in the order they registered, and an exception from
            // one stops the listeners after it.
            for (QuestStarted l : listeners) l.onQuestStarted(team, quest, player);
        });

    public static final Event<QuestCompleted> QUEST_COMPLETED =
        Event.create(listeners -> (team, quest, player) -> {
            for (QuestCompleted l : listeners) l.onQuestCompleted(team, quest, player);
        });

    public static final Event<TaskCompleted> TASK_COMPLETED =
        Event.create(listeners -> (team, task, player) -> {
            for (TaskCompleted l : listeners) l.onTaskCompleted(team, task, player);
        });

    public static final Event<ChapterCompleted> CHAPTER_COMPLETED =
        Event.create(listeners -> (team, chapter, player) -> {
            for (ChapterCompleted l : listeners) l.onChapterCompleted(team, chapter, player);
        });

    /**
     * Unlike the team events, reward events carry a non-null player and no team.
     */
    public static final Event<RewardClaimed> REWARD_CLAIMED =
        Event.create(listeners -> (player, reward) -> {
            for (RewardClaimed l : listeners) l.onRewardClaimed(player, reward);
        });

    public static final Event<CustomReward> CUSTOM_REWARD =
        Event.create(listeners -> (player, reward) -> {
            for (CustomReward l : listeners) l.onCustomReward(player, reward);
        });

    public static final Event<StageChanged> STAGE_CHANGED =
        Event.create(listeners -> (team, stage, added) -> {
            for (StageChanged l : listeners) l.onStageChanged(team, stage, added);
        });

    public static final Event<TeamChanged> PLAYER_TEAM_CHANGED =
        Event.create(listeners -> (player, from, to) -> {
            // from and to are passed through unchanged, including a null from.
            for (TeamChanged l : listeners) l.onTeamChanged(player, from, to);
        });
}
