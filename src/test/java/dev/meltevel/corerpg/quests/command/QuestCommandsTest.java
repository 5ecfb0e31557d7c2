/*
 * Runs every /corequests sub-command, also under the /cq alias, as the player Dev against a small
 * book parsed from JSON, then checks what Dev is refused. The game starts once for the class and
 * JUnit sets no method order here, so checks compare against counts read first (bread, books) or
 * undo their own changes, and the engine-stop test starts the engine again in finally. Helpers
 * join output lines, find Dev by name, read his team's progress and total an item across his
 * inventory.
 */
package dev.meltevel.corerpg.quests.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.meltevel.corerpg.quests.StandInGame;
import dev.meltevel.corerpg.quests.progress.TeamProgress;
import dev.meltevel.corerpg.quests.registry.ModRegistry;
import dev.meltevel.corerpg.quests.schema.JsonCtx;
import dev.meltevel.corerpg.quests.server.ServerQuests;
import dev.meltevel.corerpg.quests.util.JsonUtil;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Every /corequests (/cq) sub-command, run as the world's owner on the stand-in, then the refusals. */
class QuestCommandsTest {
    /**
     * One chapter with two quests; it holds 2 tasks, 1 reward and 1 reward table, the numbers info
     * must report.
     */
    private static final String BOOK = """
            {"emergency_items": ["minecraft:bread"], "reward_tables": [{"id": "loot", "entries": []}],
             "chapters": [{"id": "main", "title": "Main", "quests": [
               {"id": "q_one", "title": "One", "tasks": [{"id": "t_one", "type": "checkmark"}],
                "rewards": [{"id": "r_one", "type": "xp", "xp": 10}]},
               {"id": "q_two", "title": "Two", "tasks": [{"id": "t_two", "type": "custom", "key": "points", "value": 5}]}]}]}""";

    @BeforeAll
    static void start() {
        // Parses the JSON into the book with the server's registry access, as the book reader
        // needs.
        StandInGame.start(book -> book.fromJson(JsonUtil.parse(BOOK).getAsJsonObject(), new JsonCtx(MinecraftServer.createRegistryAccess())));
    }

    private static String run(String... actions) {
        return String.join("\n", StandInGame.run(actions));
    }

    private static ServerPlayer dev() {
        // Looked up by name on each call, so it reflects the current player list.
        return StandInGame.server().getPlayerList().getPlayerByName("Dev");
    }

    private static TeamProgress progress() {
        // Progress belongs to Dev's team, so team flags and task counts are read there.
        return ServerQuests.get().progressOf(dev());
    }

    private static int count(Item item) {
        var inv = dev().getInventory();
        int n = 0;
        // Adds up every matching slot, so a stack split over several slots is counted whole.
        for (int i = 0; i < inv.getContainerSize(); i++) if (inv.getItem(i).is(item)) n += inv.getItem(i).getCount();
        return n;
    }

    @Test
    void infoCountsTheBookUnderBothNames() {
        String counts = "Chapters: 1, quests: 2, tasks: 2, rewards: 1, reward tables: 1";
        assertTrue(run("/corequests info").contains(counts));
        assertTrue(run("/cq info").contains(counts));
    }

    @Test
    void openShowsTheBookAtTheObject() {
        String out = run("/cq open q_one", "screen");
        assertTrue(out.contains("corerpg_quests:open_book") && out.contains("QuestBookScreen") && out.contains(" One"), out);
        run("key ESCAPE");
    }

    @Test
    void emergencyItemsAreGivenThenWaitTheCooldown() {
        int bread = count(Items.BREAD);
        run("/cq emergency_items");
        assertEquals(bread + 1, count(Items.BREAD));
        // The second request inside the cooldown is refused and gives nothing.
        assertTrue(run("/cq emergency_items").contains("Emergency items available again in"));
        assertEquals(bread + 1, count(Items.BREAD));
    }

    @Test
    void editingModeTogglesOrTakesAValue() {
        // With a value the mode is set; without one it flips the current state.
        assertTrue(run("/cq editing_mode true").contains("Editing mode on"));
        assertTrue(ServerQuests.get().isEditing(dev()));
        assertTrue(run("/cq editing_mode").contains("Editing mode off"));
        assertTrue(run("/cq editing_mode").contains("Editing mode on"));
        assertTrue(run("/cq editing_mode false").contains("Editing mode off"));
        assertFalse(ServerQuests.get().isEditing(dev()));
    }

    @Test
    void reloadReadsTheBookAgain() {
        assertTrue(run("/cq reload").contains("Reloaded the quest book (2 quests)"));
        assertEquals(2, ServerQuests.get().book().allQuests().size());
    }

    @Test
    void exportWritesTheBookToOneFile() throws Exception {
        String out = run("/cq export");
        // The file path is the text after "Book exported to " (17 characters) up to the end of
        // that line.
        Path file = Path.of(out.substring(out.indexOf("Book exported to ") + 17).lines().findFirst().orElseThrow());
        String json = Files.readString(file);
        assertTrue(json.contains("\"q_one\"") && json.contains("\"t_two\"") && json.contains("\"loot\""), json);
    }

    @Test
    void giveBookAddsAQuestBook() {
        int books = count(ModRegistry.QUEST_BOOK.get());
        run("/cq give_book Dev");
        assertEquals(books + 1, count(ModRegistry.QUEST_BOOK.get()));
    }

    @Test
    void completeAndResetChangeTheTeamsProgress() {
        assertTrue(run("/cq complete Dev q_one").contains("Completed One for 1 team(s)"));
        assertTrue(progress().isQuestCompleted("q_one"));
        // The @s selector resolves to Dev, the player running the command.
        assertTrue(run("/cq reset @s q_one").contains("Reset One for 1 team(s)"));
        assertFalse(progress().isQuestCompleted("q_one"));
    }

    @Test
    void lockAndBlockRewardsSetTheTeamFlags() {
        assertTrue(run("/cq lock Dev true").contains("Progress locked: true"));
        assertTrue(run("/cq block_rewards Dev true").contains("Rewards blocked: true"));
        assertTrue(progress().locked && progress().rewardsBlocked);
        run("/cq lock Dev false", "/cq block_rewards Dev false");
        assertFalse(progress().locked || progress().rewardsBlocked);
    }

    @Test
    void stagesAreAddedListedAndRemoved() {
        // Quotes let a stage name hold a space.
        assertTrue(run("/cq stage add Dev \"iron age\"").contains("Added stage iron age to 1 team(s)"));
        assertTrue(run("/cq stage list Dev").contains("Stages of Dev: iron age"));
        assertTrue(run("/cq stage remove Dev \"iron age\"").contains("Removed stage iron age from 1 team(s)"));
        assertTrue(run("/cq stage list Dev").contains("Dev has no stages"));
    }

    @Test
    void customFeedsTheCustomTask() {
        // 3 points, then the form without a value adds 1, giving 4 of the task's 5.
        run("/cq custom Dev points 3", "/cq custom Dev points");
        assertEquals(4, progress().taskProgress("t_two"));
    }

    @Test
    void suggestionsListTheBooksObjectsAndTheStages() {
        // Suggestions for open list the book itself, the chapter and both quests; after a prefix
        // only matching ids remain.
        assertTrue(run("suggest /cq open ").contains("suggestions: book, main, q_one, q_two"));
        assertTrue(run("suggest /cq complete Dev q_t").contains("suggestions: q_two"));
        run("/cq stage add Dev gold");
        assertTrue(run("suggest /cq stage remove Dev ").contains("suggestions: gold"));
        run("/cq stage remove Dev gold");
    }

    @Test
    void refusals() {
        // a player below the permission level: the sub-commands are not there for him
        run("join Bob", "as Bob");
        // Below the permission level the sub-commands are not registered, so each fails as a bad
        // argument.
        for (String cmd : List.of("info", "reload", "editing_mode", "complete Bob q_one", "stage list Bob")) {
            assertTrue(run("/cq " + cmd).contains("[Bob] Incorrect argument for command"), cmd);
        }
        // Only emergency_items and open are offered to him.
        assertTrue(run("suggest /cq ").contains("suggestions: emergency_items, open"));
        run("as Dev");
        // an unknown object, a bad argument
        assertTrue(run("/cq complete Dev nothing").contains("No quest object with that id"));
        assertTrue(run("/cq lock Dev maybe").contains("Invalid bool, expected true or false but found 'maybe'"));
        assertTrue(run("/cq custom Dev points many").contains("Expected number"));
        // the engine not running
        ServerQuests.onServerStopped();
        try {
            assertTrue(run("/cq info").contains("The quest engine is not running"));
            assertTrue(run("/cq open").contains("The quest engine is not running"));
        } finally {
            ServerQuests.onServerStarting(StandInGame.server());
        }
    }
}
