package dev.meltevel.corerpg.quests.server;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.meltevel.corerpg.quests.StandInGame;
import dev.meltevel.corerpg.quests.client.ClientQuests;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Edit mode through the book's top-bar toggle and /cq editing_mode, for the owner and for players without the level. */
class EditModeTest {

    @Test
    void ownerGetsEditModeWithEditorDataAndPlayersWithoutTheLevelAreRefused() {
        StandInGame.start();
        List<String> out = StandInGame.run("key J", "click 610 12");
        assertTrue(ClientQuests.editing());
        assertTrue(out.stream().anyMatch(l -> l.contains("-> Dev corerpg_quests:editor_data")), String.join("\n", out));
        for (String key : List.of("advancement", "structure", "biome", "loot_table", "dimension", "item_tag", "stage")) {
            assertTrue(ClientQuests.editorData().has(key), key);
        }
        assertTrue(ClientQuests.editorList("advancement").contains("minecraft:story/root"));
        assertTrue(ClientQuests.editorList("dimension").contains("minecraft:overworld"));

        out = StandInGame.run("/cq editing_mode");
        assertFalse(ClientQuests.editing());
        assertTrue(out.contains("  [Dev] Editing mode off"), String.join("\n", out));

        // A player who joins later has level 0: the command is not there for him.
        out = StandInGame.run("join Bob", "as Bob", "/cq editing_mode");
        assertTrue(out.contains("  [Bob] Incorrect argument for command"), String.join("\n", out));
        assertFalse(ServerQuests.getOrNull().isEditing(StandInGame.server().getPlayerList().getPlayerByName("Bob")));

        // The owner put at level 0 asks through the toggle; the server refuses and the toggle goes.
        out = StandInGame.run("as Dev", "op Dev 0", "click 610 12");
        assertFalse(ClientQuests.editing());
        assertFalse(ClientQuests.canEdit());
        assertTrue(out.stream().noneMatch(l -> l.contains("editor_data")), String.join("\n", out));
    }
}
