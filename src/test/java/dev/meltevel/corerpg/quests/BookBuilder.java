package dev.meltevel.corerpg.quests;

import dev.meltevel.corerpg.quests.book.Chapter;
import dev.meltevel.corerpg.quests.book.Quest;
import dev.meltevel.corerpg.quests.book.QuestBook;
import dev.meltevel.corerpg.quests.book.RewardTable;
import dev.meltevel.corerpg.quests.client.ClientQuests;
import dev.meltevel.corerpg.quests.platform.Services;
import dev.meltevel.corerpg.quests.reward.Reward;
import dev.meltevel.corerpg.quests.task.Task;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Test helper: builds a quest book in Java (chapters, quests, tasks, rewards, tables) for StandInGame.start. */
public final class BookBuilder {
    public final QuestBook book;
    private Chapter chapter;

    /** A book that gives no book item on join and polls every tick. */
    public BookBuilder(QuestBook book) {
        this.book = book;
        book.giveBookOnFirstJoin = false;
        book.detectionDelay = 1;
    }

    /** Starts a chapter; later quests go into it. */
    public Chapter chapter(String id) {
        chapter = new Chapter(book);
        chapter.setIdInternal(id);
        book.chapters.add(chapter);
        return chapter;
    }

    public Quest quest(String id, String... deps) {
        Quest q = new Quest(chapter);
        q.setIdInternal(id);
        q.x = chapter.quests.size() % 8 * 1.5;
        q.y = chapter.quests.size() / 8 * 1.5;
        q.dependencies = new ArrayList<>(List.of(deps));
        chapter.quests.add(q);
        return q;
    }

    public <T extends Task> T task(Quest q, String id, T task) {
        task.setIdInternal(id);
        task.quest = q;
        q.tasks.add(task);
        return task;
    }

    /** A quest with a single task; both ids are the given one, the task's with "_t". */
    public <T extends Task> T single(String id, T task) {
        return task(quest(id), id + "_t", task);
    }

    public <R extends Reward> R reward(Quest q, String id, R reward) {
        reward.setIdInternal(id);
        reward.quest = q;
        q.rewards.add(reward);
        return reward;
    }

    public RewardTable table(String id, Reward... rewards) {
        RewardTable t = new RewardTable(book);
        t.setIdInternal(id);
        for (int i = 0; i < rewards.length; i++) {
            rewards[i].setIdInternal(id + "_" + i);
            rewards[i].table = t;
            t.entries.add(new RewardTable.Entry(1, rewards[i]));
        }
        book.tables.add(t);
        return t;
    }

    /** The client's synced progress of a task. */
    public static long progress(String taskId) {
        return ClientQuests.progress().taskProgress(taskId);
    }

    /** Whether the client's synced state shows the quest completed. */
    public static boolean done(String questId) {
        return ClientQuests.progress().isQuestCompleted(questId);
    }

    /** Sends a payload from the client, as the book screen's buttons do. */
    public static void send(CustomPacketPayload p) {
        Services.PLATFORM.sendToServer(p);
    }
}
