/*
 * Checks how the quest book under config and the team data under world are read and written. All
 * the setup runs once before the tests. A first start captures the /cq info output and the book
 * screen, and the example chapter file is deleted. A hand-written book is then put in its place
 * and loaded with /cq reload. The tests then read the captured strings, the live book and the
 * files. Every test shares the same files and server, and the last test restarts the game.
 */
package dev.meltevel.corerpg.quests.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;

import dev.meltevel.corerpg.quests.StandInGame;
import dev.meltevel.corerpg.quests.book.Chapter;
import dev.meltevel.corerpg.quests.book.ObjectKind;
import dev.meltevel.corerpg.quests.client.screen.EditorActions;
import dev.meltevel.corerpg.quests.network.Payloads;
import dev.meltevel.corerpg.quests.platform.Services;
import dev.meltevel.corerpg.quests.progress.TeamProgress;
import dev.meltevel.corerpg.quests.registry.ModRegistry;
import dev.meltevel.corerpg.quests.team.Team;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The quest book under config/corerpg_quests/book and the world data under world/corerpg_quests, as the server reads and writes them. */
class StorageTest {
    /**
     * A relative path, so it resolves against the working directory, where the server also keeps
     * its config and world folders.
     */
    private static final Path BOOK = Path.of("config", "corerpg_quests", "book");
    /**
     * The output of /cq reload and of the first start, captured once in start for the tests to
     * inspect.
     */
    private static String reload;
    private static String firstStart;
    /**
     * True only if the example chapter file existed when start deleted it.
     */
    private static boolean exampleWritten;

    /** The example book of a first start, then a hand-written book in the mod's format, with a chapter named only by its file and one bad file, read by /cq reload. */
    @BeforeAll
    static void start() throws IOException {
        StandInGame.start();
        // The first start's output is captured before any file is changed, so it still shows the
        // example book.
        firstStart = String.join("\n", StandInGame.run("/cq info", "key J", "screen", "press ESC"));
        exampleWritten = Files.deleteIfExists(BOOK.resolve("chapters/getting_started.json"));
        // chapter_order lists side/extra before main, and the loaded book follows this order.
        write("book.json", "{\"title\": \"&6Hand\", \"chapter_order\": [\"side/extra\", \"main\"]}");
        write("chapters/main.json", "{\"id\": \"main\", \"quests\": [{\"id\": \"q_a\", \"tasks\": [{\"id\": \"t_a\", \"type\": \"checkmark\"}],"
                + " \"rewards\": [{\"id\": \"r_a\", \"type\": \"xp\", \"xp\": 5}]}]}");
        // This chapter has no id in its JSON; it is read with the id side/extra, which the test
        // expects from the file name side~extra.
        write("chapters/side~extra.json", "{\"quests\": [{\"id\": \"q_b\", \"tasks\": [{\"id\": \"t_b\", \"type\": \"checkmark\"}]}]}");
        // Truncated JSON: the reload must skip this file, keep the other chapters, and keep q_c
        // out of the book.
        write("chapters/broken.json", "{\"id\": \"broken\", \"quests\": [{\"id\": \"q_c\",");
        write("reward_tables/loot.json", "{\"id\": \"loot\", \"entries\": [{\"id\": \"r_loot\", \"type\": \"xp\", \"xp\": 1}]}");
        reload = String.join("\n", StandInGame.run("/cq reload"));
    }

    /**
     * Creates the parent folders first, so nested paths such as chapters/ and reward_tables/ can
     * be written on a fresh start.
     */
    private static void write(String file, String json) throws IOException {
        Files.createDirectories(BOOK.resolve(file).getParent());
        Files.writeString(BOOK.resolve(file), json);
    }

    private static ServerPlayer dev() {
        return StandInGame.server().getPlayerList().getPlayerByName("Dev");
    }

    /**
     * book().get looks up any book object by id, so the result is cast to Chapter.
     */
    private static Chapter chapter(String id) {
        return (Chapter) ServerQuests.get().book().get(id);
    }

    /** Creates a quest in the chapter as the book editor does, and returns its id. */
    private static String newQuest(String chapter) {
        // Editing mode must be on before the create action. The tick lets the server apply the
        // edit, after which the new quest is last in the chapter.
        StandInGame.run("/cq editing_mode true");
        EditorActions.create(ObjectKind.QUEST, chapter, new JsonObject());
        StandInGame.run("tick");
        return chapter(chapter).quests.getLast().id();
    }

    @Test
    void aFirstStartWritesOutTheExampleBookAndShowsItsChapter() {
        assertTrue(firstStart.contains("Chapters: 1, quests: 3, tasks: 3, rewards: 3") && firstStart.contains("Getting Started"), firstStart);
        assertTrue(exampleWritten);
    }

    @Test
    void handWrittenBookIsReadAndABadFileSkipped() {
        // The count of 2 is q_a and q_b; the broken file's q_c is not counted.
        assertTrue(reload.contains("Reloaded the quest book (2 quests)"), reload);
        var book = ServerQuests.get().book();
        assertEquals("side/extra", book.chapters.get(0).id());
        assertEquals("main", book.chapters.get(1).id());
        assertNull(book.get("broken"));
        assertNull(book.get("q_c"));
        assertEquals("r_loot", book.tables.get(0).entries.get(0).reward.id());
    }

    @Test
    void aBookFileThatCannotBeReadIsNotTakenForAnEmptyBook() throws IOException {
        // The good book.json is saved first and written back in finally, so later tests still read
        // a valid book.
        String good = Files.readString(BOOK.resolve("book.json"));
        write("book.json", "{\"chapter_order\": [");
        try {
            String out = String.join("\n", StandInGame.run("/cq reload"));
            assertTrue(out.contains("An unexpected error occurred"), out);
            // After the failed reload the previous book stays loaded, so q_a is still found.
            assertEquals("q_a", ServerQuests.get().book().get("q_a").id());
        } finally {
            write("book.json", good);
        }
    }

    @Test
    void editsAreWrittenTwentyTicksAfterTheLastChange() throws IOException {
        String id = newQuest("main");
        StandInGame.run("tick 5");
        assertFalse(Files.readString(BOOK.resolve("chapters/main.json")).contains(id));
        StandInGame.run("tick 20");
        assertTrue(Files.readString(BOOK.resolve("chapters/main.json")).contains(id));
    }

    @Test
    void worldDataAndBookEditsSurviveAStopAndANewStart() {
        // Stage, completion, claim, pin, lock and a book edit are all made before the restart,
        // then each one is checked after it.
        UUID self = dev().getUUID();
        StandInGame.run("/cq stage add Dev gold", "/cq complete Dev q_a");
        Services.PLATFORM.sendToServer(new Payloads.ClaimReward("r_a", -1));
        Services.PLATFORM.sendToServer(new Payloads.PinQuest("q_a", true));
        StandInGame.run("/cq lock Dev true");
        String id = newQuest("side/extra");
        // Dev is in no party, yet teamOf still gives a team with an id, and his progress file is
        // named after that id.
        UUID teamId = ServerQuests.get().teamOf(dev()).id();

        StandInGame.restart();

        Path world = Path.of("world", "corerpg_quests");
        assertTrue(Files.exists(world.resolve("teams.json")) && Files.exists(world.resolve("players.json")));
        assertTrue(Files.exists(world.resolve("progress").resolve(teamId + ".json")));
        Team team = ServerQuests.get().teamOf(dev());
        assertEquals(teamId, team.id());
        assertTrue(team.hasStage("gold"));
        TeamProgress p = ServerQuests.get().progress(team);
        assertTrue(p.isQuestCompleted("q_a") && p.isPlayerClaimed(self, "r_a") && p.isPinned(self, "q_a") && p.locked);
        assertEquals(id, chapter("side/extra").quests.getLast().id());
        // the received-book list was kept, so the new start gave no second book
        var inv = dev().getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) assertFalse(inv.getItem(i).is(ModRegistry.QUEST_BOOK.get()));
    }
}
