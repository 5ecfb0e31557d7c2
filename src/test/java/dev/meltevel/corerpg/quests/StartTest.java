package dev.meltevel.corerpg.quests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.meltevel.corerpg.quests.client.ClientQuests;
import dev.meltevel.corerpg.quests.server.ServerQuests;
import dev.meltevel.corerpg.quests.task.TaskTypes;
import dev.meltevel.corerpg.quests.task.types.KillTask;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;

/** The run on Fabric (NeoForgeStartTest runs it on NeoForge): the mod's entry points, the join sync and the mixins. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class StartTest {

    /**
     * A subclass can override this to rerun every test here on another loader, because start reads
     * it before the game boots.
     */
    String loader() {
        return "fabric";
    }

    /** Starts the game on the loader with a book of one quest whose task asks for two zombie kills. */
    @BeforeAll
    void start() {
        // Must be set before StandInGame.start, which boots only once per JVM; if a game is
        // already running, this property no longer changes the loader.
        System.setProperty("standin.loader", loader());
        StandInGame.start(book -> {
            BookBuilder b = new BookBuilder(book);
            b.chapter("c");
            b.task(b.quest("q"), "k", TaskTypes.KILL.create()).value = 2;
        });
    }

    @Test
    void joinSyncsBookAndStateToClient() {
        ServerQuests sq = ServerQuests.getOrNull();
        assertTrue(ClientQuests.ready());
        // The client book must be a different object from the server's, so it really came through
        // the sync; the task value of 2 shows its fields survived the trip.
        assertNotSame(sq.book(), ClientQuests.book());
        assertTrue(ClientQuests.book().quest("q").tasks.get(0) instanceof KillTask k && k.value == 2);
        assertEquals(sq.teamOf(StandInGame.server().getPlayerList().getPlayers().get(0)).id(), ClientQuests.team().id());
        List<String> out = StandInGame.run("/corequests info");
        assertTrue(out.stream().anyMatch(l -> l.contains("Chapters: 1, quests: 1, tasks: 1")), String.join("\n", out));
    }

    @Test
    void killReachesQuestEngineThroughMixin() {
        StandInGame.run("kill zombie");
        // One kill of the two required leaves the task at 1; the second kill reaches the value of
        // 2 and completes the quest.
        assertEquals(1, ClientQuests.progress().taskProgress("k"));
        StandInGame.run("kill zombie");
        assertTrue(ClientQuests.progress().isQuestCompleted("q"));
    }
}
