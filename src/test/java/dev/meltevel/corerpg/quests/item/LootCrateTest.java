/*
 * Runs a book whose reward table is marked as a loot crate, with a 100% drop chance from passive
 * mobs and bosses, then kills mobs and reads the inventory printout. It checks that monsters drop
 * no crate, that opening one crate grants the table's diamond, that sneaking opens the whole stack
 * at once, that a crate with no table only shows an overlay message, and that turning off the
 * book's loot_crate_drops setting stops drops. The steps share one game and one inventory, so
 * counts build on one another.
 */
package dev.meltevel.corerpg.quests.item;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;

import dev.meltevel.corerpg.quests.BookBuilder;
import dev.meltevel.corerpg.quests.StandInGame;
import dev.meltevel.corerpg.quests.book.BookEdits;
import dev.meltevel.corerpg.quests.book.RewardTable;
import dev.meltevel.corerpg.quests.reward.types.ItemReward;
import dev.meltevel.corerpg.quests.server.ServerQuests;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/** Kills drop crates by the table's chances; using a crate (sneaking: the stack) grants its table. */
class LootCrateTest {

    /**
     * True when any output line contains the text, since the printout mixes item lines with other
     * messages.
     */
    static boolean has(List<String> out, String text) {
        return out.stream().anyMatch(l -> l.contains(text));
    }

    @Test
    void killsDropCratesThatOpenIntoTheirTable() {
        StandInGame.start(book -> {
            ItemReward diamond = new ItemReward();
            diamond.item = new ItemStack(Items.DIAMOND);
            RewardTable t = new BookBuilder(book).table("crate", diamond);
            // The monster chance is left unset, which the first kill shows to mean no drops.
            t.lootCrate = true;
            t.passiveDropChance = 100;
            t.bossDropChance = 100;
        });
        // A blaze is a monster, so even with passive and boss chances at 100 no crate appears.
        assertFalse(has(StandInGame.run("kill blaze", "tick 12", "inv"), "loot_crate"), "monsters drop at 0%");
        assertTrue(has(StandInGame.run("kill cat", "tick 12", "inv"), "1 corerpg_quests:loot_crate"));
        // Using the single crate grants the table's one diamond.
        assertTrue(has(StandInGame.run("useitem", "inv"), "1 minecraft:diamond"));
        assertTrue(has(StandInGame.run("kill wither", "kill wither", "tick 12", "inv"), "2 corerpg_quests:loot_crate"));
        // Two wither kills left two crates; sneaking opens the whole stack, adding 2 diamonds to
        // the earlier 1 for a total of 3, and leaves no crate behind.
        List<String> out = StandInGame.run("keydown SHIFT", "useitem", "keyup SHIFT", "inv");
        assertTrue(has(out, "3 minecraft:diamond") && !has(out, "loot_crate"), String.join("\n", out));

        // A crate given by command has no table attached, so using it only shows an overlay
        // message.
        assertTrue(has(StandInGame.run("hold corerpg_quests:loot_crate", "useitem"), "overlay"), "a crate without a table");
        JsonObject off = new JsonObject();
        off.addProperty("loot_crate_drops", false);
        // A book edit turning off loot_crate_drops stops the passive drop that happened earlier;
        // hold air clears the hand first.
        ServerQuests.get().applyEdit(BookEdits.update("book", off));
        assertFalse(has(StandInGame.run("hold air", "kill cat", "tick 12", "inv"), "loot_crate"));
    }
}
