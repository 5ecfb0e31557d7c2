package dev.meltevel.corerpg.quests.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.meltevel.corerpg.quests.StandInGame;
import dev.meltevel.corerpg.quests.registry.ModRegistry;

import net.minecraft.world.entity.player.Inventory;

import org.junit.jupiter.api.Test;

/** The quest book Dev gets on joining comes back once after each death, whether the inventory drops or is kept. */
class QuestBookRespawnTest {

    private static int books() {
        Inventory inv = StandInGame.server().getPlayerList().getPlayerByName("Dev").getInventory();
        int n = 0;
        for (int i = 0; i < inv.getContainerSize(); i++) if (inv.getItem(i).is(ModRegistry.QUEST_BOOK.get())) n += inv.getItem(i).getCount();
        return n;
    }

    @Test
    void theBookIsKeptOnceThroughDeath() {
        StandInGame.start();
        assertEquals(1, books());
        StandInGame.run("die");
        assertEquals(1, books());
        StandInGame.run("/gamerule keep_inventory true", "die");
        assertEquals(1, books());
    }
}
