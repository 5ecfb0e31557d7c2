/*
 * Runs the inherited StartTest cases with the loader name NeoForge, and adds a check that the mod
 * bus registered the quest book item and the creative tab.
 */
package dev.meltevel.corerpg.quests;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.meltevel.corerpg.quests.platform.Services;
import dev.meltevel.corerpg.quests.registry.ModRegistry;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/** The run of StartTest on NeoForge: the @Mod classes on the mod bus instead of the Fabric entry points. */
class NeoForgeStartTest extends StartTest {

    @Override
    String loader() {
        return "neoforge";
    }

    @Test
    void modBusRegistersItemsAndTabAndPlatformIsNeoForge() {
        assertEquals("neoforge", Services.PLATFORM.loaderName());
        assertEquals(ModRegistry.QUEST_BOOK.get(), BuiltInRegistries.ITEM.getValue(CoreQuests.id("quest_book")));
        CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.getValue(ModRegistry.tabId());
        // The tab's display list is filled only by buildContents, so it must run before
        // getDisplayItems is read.
        tab.buildContents(new CreativeModeTab.ItemDisplayParameters(false, null));
        // The list comparison is ordered: the tab must show the quest book, then the smart filter,
        // and nothing else.
        assertEquals(List.of(ModRegistry.QUEST_BOOK.get(), ModRegistry.SMART_FILTER.get()),
                tab.getDisplayItems().stream().map(ItemStack::getItem).toList());
    }
}
