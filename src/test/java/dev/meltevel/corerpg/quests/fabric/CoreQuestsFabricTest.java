package dev.meltevel.corerpg.quests.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.meltevel.corerpg.quests.filter.FilterTypes;
import dev.meltevel.corerpg.quests.network.Packets;
import dev.meltevel.corerpg.quests.registry.ModRegistry;
import dev.meltevel.corerpg.quests.reward.RewardType;
import dev.meltevel.corerpg.quests.reward.RewardTypes;
import dev.meltevel.corerpg.quests.task.TaskType;
import dev.meltevel.corerpg.quests.task.TaskTypes;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.fabricmc.loader.impl.PayloadTransport;
import net.fabricmc.loader.impl.StandInLoader;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/** The Fabric entry points, run by the stand-in loader from fabric.mod.json, register everything. */
class CoreQuestsFabricTest {

    @Test
    void onInitializeRegistersTypesItemsTabAndPayloads() {
        // Runs the entry points declared in fabric.mod.json; every assertion below reads
        // registries that only this call fills.
        StandInLoader.boot();

        // Comparing as sets checks that exactly these 24 short ids exist, with nothing missing and
        // nothing extra; order and duplicates are ignored.
        Set<String> tasks = TaskTypes.all().stream().map(TaskType::shortId).collect(Collectors.toSet());
        assertEquals(Set.of("item", "checkmark", "kill", "advancement", "location", "dimension", "biome", "structure",
                "stat", "xp", "observation", "interaction", "stage", "custom", "fluid", "break_block", "place_block",
                "craft", "consume", "fish", "trade", "enchant", "breed", "tame"), tasks);
        // The same exact-set check for the 12 reward type short ids.
        Set<String> rewards = RewardTypes.all().stream().map(RewardType::shortId).collect(Collectors.toSet());
        assertEquals(Set.of("item", "xp", "xp_levels", "random", "choice", "all_table", "loot", "command",
                "advancement", "toast", "stage", "custom"), rewards);
        // Only a lower bound is checked for filters, and the message reports the actual count when
        // it fails.
        assertTrue(FilterTypes.all().size() > 10, "filter types: " + FilterTypes.all().size());

        // The four items fetched through the mod's own holders; each lookup by name below must
        // find one of these same objects.
        List<Item> items = List.of(ModRegistry.QUEST_BOOK.get(), ModRegistry.SMART_FILTER.get(),
                ModRegistry.LOOT_CRATE.get(), ModRegistry.MISSING_ITEM.get());
        for (String name : List.of("quest_book", "smart_filter", "loot_crate", "missing_item")) {
            // Looking the id up in the game's item registry shows the item was registered under
            // that name, not just created.
            assertTrue(items.contains(BuiltInRegistries.ITEM.getValue(dev.meltevel.corerpg.quests.CoreQuests.id(name))), name);
        }

        CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.getValue(ModRegistry.tabId());
        // Building the contents fills the display list that the next assertion reads.
        tab.buildContents(new CreativeModeTab.ItemDisplayParameters(false, null));
        // The book and the filter; no crates, since no book with reward tables is loaded.
        assertEquals(items.subList(0, 2), tab.getDisplayItems().stream().map(ItemStack::getItem).toList());

        // Each payload type in either direction must be accepted by the transport on its receiving
        // side; the message names the id that is missing.
        for (Packets.ToClient<?> p : Packets.toClient()) assertTrue(PayloadTransport.clientTakes(p.type().id()), p.type().id().toString());
        for (Packets.ToServer<?> p : Packets.toServer()) assertTrue(PayloadTransport.serverTakes(p.type().id()), p.type().id().toString());
        // Pins the number of client-bound packets at 8, so adding or removing one must update this
        // test.
        assertEquals(8, Packets.toClient().size());
    }
}
