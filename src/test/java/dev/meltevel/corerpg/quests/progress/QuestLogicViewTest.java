/*
 * Checks the pure quest rules that the book screens and tracker read, using a hand-built book and
 * a TeamProgress with no game running. The constructor wires four chapters and quests with
 * dependencies, hidden and optional flags, a reward and a link, then rebuilds the book index. Each
 * test changes progress fields directly and builds a new QuestLogic afterwards, with its clock
 * fixed at 1000 so cooldowns are predictable.
 */
package dev.meltevel.corerpg.quests.progress;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.meltevel.corerpg.quests.book.Chapter;
import dev.meltevel.corerpg.quests.book.Quest;
import dev.meltevel.corerpg.quests.book.QuestBook;
import dev.meltevel.corerpg.quests.book.QuestLink;
import dev.meltevel.corerpg.quests.book.Tristate;
import dev.meltevel.corerpg.quests.progress.QuestLogic.State;
import dev.meltevel.corerpg.quests.reward.types.XpReward;
import dev.meltevel.corerpg.quests.task.Task;
import dev.meltevel.corerpg.quests.task.TaskTypes;
import dev.meltevel.corerpg.quests.task.types.KillTask;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/** The rules the book screens and the tracker draw from: what is visible, which state a quest is in, how far along it is. */
class QuestLogicViewTest {
    /**
     * A fixed player id; it owns the team progress and is the player whose state and claims are
     * checked.
     */
    private static final UUID ME = new UUID(0, 1);

    /**
     * Declared before the chapter fields because chapter() adds each new chapter to this book
     * while the fields are being set up.
     */
    private final QuestBook book = new QuestBook();
    /**
     * Field initializers run in order, so the quests below can be placed in chapter a, and q2
     * depends on q1.
     */
    private final Chapter a = chapter("a"), hidden = chapter("hidden"), links = chapter("links"), ghosts = chapter("ghosts");
    private final Quest q1 = quest(a, "q1"), q2 = quest(a, "q2", "q1"), q3 = quest(a, "q3"), q4 = quest(a, "q4");
    private final KillTask kills = TaskTypes.KILL.create();
    private final TeamProgress progress = new TeamProgress(ME);

    QuestLogicViewTest() {
        task(q1, "t1", TaskTypes.CHECKMARK.create());
        XpReward xp = XpReward.points();
        xp.setIdInternal("r1");
        xp.quest = q1;
        q1.rewards.add(xp);
        q2.hideUntilDepsComplete = Tristate.TRUE;
        task(q2, "t2", TaskTypes.CHECKMARK.create());
        kills.value = 4;
        task(q2, "kills", kills);
        q3.invisible = true;
        q4.optional = true;
        hidden.alwaysInvisible = true;
        quest(hidden, "qh");
        QuestLink link = new QuestLink(links);
        link.setIdInternal("l1");
        link.quest = "q1";
        links.links.add(link);
        quest(ghosts, "qg").invisible = true;
        // Called last, once all chapters, quests, tasks and the link exist, so the index it builds
        // covers all of them.
        book.rebuildIndex();
    }

    private Chapter chapter(String id) {
        Chapter c = new Chapter(book);
        c.setIdInternal(id);
        book.chapters.add(c);
        return c;
    }

    /**
     * Dependencies are copied into a new mutable list, so they can be changed later without
     * touching the varargs array.
     */
    private static Quest quest(Chapter c, String id, String... deps) {
        Quest q = new Quest(c);
        q.setIdInternal(id);
        q.dependencies = new java.util.ArrayList<>(List.of(deps));
        c.quests.add(q);
        return q;
    }

    private static void task(Quest q, String id, Task t) {
        t.setIdInternal(id);
        t.quest = q;
        q.tasks.add(t);
    }

    /**
     * The clock always returns 1000, so a cooldownUntil of 2000 is still in the future.
     */
    private QuestLogic logic() {
        return new QuestLogic(book, progress, () -> 1000L);
    }

    @Test
    void visibilityOfQuestsAndChapters() {
        QuestLogic logic = logic();
        assertTrue(logic.isVisible(q1));
        assertFalse(logic.isVisible(q2), "hidden until its dependency is complete");
        assertFalse(logic.isVisible(q3));
        assertTrue(logic.isChapterVisible(a) && logic.isChapterVisible(links));
        assertFalse(logic.isChapterVisible(hidden) || logic.isChapterVisible(ghosts));
        // Setting a completion value on the record is enough to count as completed; completed
        // quests show even when hidden or invisible.
        progress.recordOrCreate("q1").completed = 5;
        progress.recordOrCreate("q3").completed = 5;
        assertTrue(logic().isVisible(q2) && logic().isVisible(q3), "completed quests always show");
    }

    @Test
    void statesInOrderOfPrecedence() {
        // q1 has no dependencies and no progress, so it is available, while q2 is locked behind
        // q1.
        assertEquals(State.AVAILABLE, logic().state(q1, ME));
        assertEquals(State.LOCKED, logic().state(q2, ME));
        progress.setTaskProgress("t1", 1);
        // Any task progress moves q1 to in progress.
        assertEquals(State.IN_PROGRESS, logic().state(q1, ME));
        progress.recordOrCreate("q1").completed = 5;
        assertEquals(State.CLAIMABLE, logic().state(q1, ME));
        // A completed quest with an unclaimed reward is claimable; blocked rewards or the reward
        // already claimed by this player both show as completed.
        progress.rewardsBlocked = true;
        assertEquals(State.COMPLETED, logic().state(q1, ME));
        progress.rewardsBlocked = false;
        progress.setPlayerClaimed(ME, "r1", true);
        assertEquals(State.COMPLETED, logic().state(q1, ME));
        assertEquals(State.AVAILABLE, logic().state(q2, ME));
        progress.recordOrCreate("q2").cooldownUntil = 2000;
        // With q1 done, q2 is available until its cooldown end of 2000 is later than the clock's
        // 1000.
        assertEquals(State.COOLDOWN, logic().state(q2, ME));
    }

    @Test
    void fractionsOfTasksQuestsChaptersAndBook() {
        // Progress of 7 on a task that needs 4 is capped at 4, giving a fraction of 1.0.
        progress.setTaskProgress("kills", 7);
        QuestLogic logic = logic();
        assertEquals(4, logic.progress(kills));
        assertEquals(1.0, logic.fraction(kills));
        // q2's required tasks are the checkmark at 0 and the kills at 1.0, so the mean is 0.5;
        // with kills at 2 of 4 it drops to (0 + 0.5) / 2 = 0.25.
        assertEquals(0.5, logic.fraction(q2), "the mean of the required tasks");
        progress.recordOrCreate("q1").completed = 5;
        progress.setTaskProgress("kills", 2);
        logic = logic();
        assertEquals(0.25, logic.fraction(q2));
        // Counted quests are q1 at 1.0, q2 at 0.25 scaled by 0.999 and q3 at 0, divided by 3.
        assertEquals((1.0 + 0.25 * 0.999) / 3, logic.chapterFraction(a), 1e-9, "optional q4 is left out");
        // Only the completed q1 counts toward the book, giving 1 out of 5.
        assertEquals(1.0 / 5, logic.bookFraction(), 1e-9, "only completed quests count");
        assertFalse(logic.isChapterComplete(a));
    }
}
