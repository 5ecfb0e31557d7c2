/*
 * Builds a reward table entirely through editor clicks and reads the server's book to see what
 * each Save stored. One run adds an item entry with weight 3 and an experience entry left at
 * weight 1, then turns on the loot crate, then deletes the first entry.
 */
package dev.meltevel.corerpg.quests.client.screen.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.meltevel.corerpg.quests.StandInGame;
import dev.meltevel.corerpg.quests.book.RewardTable;
import dev.meltevel.corerpg.quests.reward.types.ItemReward;
import dev.meltevel.corerpg.quests.reward.types.XpReward;
import dev.meltevel.corerpg.quests.server.ServerQuests;

import java.util.List;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;

/** The reward tables screen, opened from the editor strip of the book. */
class RewardTablesScreenTest {

    @Test
    void tableGetsWeightedEntriesCrateSettingsAndLosesAnEntry() {
        // Each test run starts a fresh game, so the table built here is the book's first.
        StandInGame.start();
        // New Table, then Add Entry > Item and > Experience; each new entry opens its editor with a weight box.
        StandInGame.run("key J", "click 610 12", "click 54 342", "click 100 336", "tick 2",
                "click 270 336", "click 270 206", "tick 2", "click 180 338", "press END", "press BACKSPACE", "type 3",
                "click 430 338", "tick 2", "click 270 336", "click 270 219", "tick 2", "click 430 338", "tick 2");
        assertInstanceOf(RewardTablesScreen.class, Minecraft.getInstance().gui.screen());
        // Later checks read this same object again, so they expect the server to change it in
        // place.
        RewardTable table = ServerQuests.getOrNull().book().tables.getFirst();
        assertEquals(2, table.entries.size());
        assertInstanceOf(ItemReward.class, table.entries.get(0).reward);
        assertEquals(3, table.entries.get(0).weight);
        assertInstanceOf(XpReward.class, table.entries.get(1).reward);
        assertEquals(1, table.entries.get(1).weight);
        // chance gives a percentage of the total weight: 3 / (3 + 1) = 75.
        assertEquals(75, table.chance(table.entries.get(0)), 1e-9);

        // Table Settings > Loot Crate: crate on, passive drop chance 0.25.
        StandInGame.run("click 350 336", "click 130 60", "click 441 46", "click 441 134", "press END", "press BACKSPACE",
                "type 0.25", "click 430 338", "tick 2");
        // The typed 0.25 is stored as the passive drop chance once the crate is switched on.
        assertTrue(table.lootCrate);
        assertEquals(0.25, table.passiveDropChance);

        // The first entry's menu deletes it.
        List<String> out = StandInGame.run("click 300 64 3", "click 330 90", "screen");
        // Deleting the first entry leaves the experience entry as the only one, and the screen's
        // count line ends with "entries: 1".
        assertEquals(1, table.entries.size());
        assertInstanceOf(XpReward.class, table.entries.getFirst().reward);
        assertTrue(out.stream().anyMatch(l -> l.endsWith("entries: 1")), String.join("\n", out));
    }
}
