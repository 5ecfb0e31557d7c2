package dev.meltevel.corerpg.quests.client.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.meltevel.corerpg.quests.StandInGame;
import dev.meltevel.corerpg.quests.network.Payloads;
import dev.meltevel.corerpg.quests.platform.Services;
import dev.meltevel.corerpg.quests.registry.ModRegistry;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import org.junit.jupiter.api.Test;

/** The smart filter: using it opens the editor for that hand, which checks, previews and stores the expression. */
class FilterEditorScreenTest {

    private static String text(List<String> out) {
        return String.join("\n", out);
    }

    @Test
    void editorChecksPreviewsAndStoresTheFilterOnTheHeldItem() {
        StandInGame.start();
        Minecraft mc = Minecraft.getInstance();
        StandInGame.run("hold corerpg_quests:smart_filter", "give minecraft:gold_ingot", "useitem");
        assertInstanceOf(FilterEditorScreen.class, mc.gui.screen());

        String bad = text(StandInGame.run("type any(#c:ingots,", "screen"));
        assertTrue(bad.contains("Invalid: Expected a filter") && bad.contains("any(#c:ingots,"), bad);

        // The @minecraft entry of the reference list, then the closing parenthesis.
        String good = text(StandInGame.run("click 420 110", "type )", "tick 8", "screen"));
        assertTrue(good.contains("✔ Valid filter") && good.contains("any(#c:ingots,@minecraft)"), good);
        // The gold ingot the player carries leads the preview, before the registry's items.
        assertTrue(good.indexOf("[minecraft:gold_ingot]") < good.indexOf("[minecraft:iron_ingot]"), good);
        assertFalse(good.contains("[corerpg_quests:smart_filter]"), good);

        StandInGame.run("press ENTER ctrl");
        assertNull(mc.gui.screen());
        ItemStack held = mc.player.getMainHandItem();
        assertEquals("any(#c:ingots,@minecraft)", held.get(ModRegistry.FILTER_COMPONENT.get()));
        assertTrue(held.hasFoil());
        List<String> tip = held.getTooltipLines(Item.TooltipContext.EMPTY, mc.player, TooltipFlag.NORMAL)
                .stream().map(Component::getString).toList();
        assertEquals(List.of("Smart Filter", "Filter:", "any(#c:ingots,@minecraft)", "Use to edit the filter"), tip);

        // An invalid expression that reaches the server is refused with its message.
        Services.PLATFORM.sendToServer(new Payloads.SetFilter(true, "any(#c:ingots"));
        String refused = text(StandInGame.run("tick 2"));
        assertTrue(refused.contains("Invalid filter: Missing ')' to close any("), refused);
        assertEquals("any(#c:ingots,@minecraft)", held.get(ModRegistry.FILTER_COMPONENT.get()));

        // Reopened with the stored filter; Clear, then Save, takes the filter off.
        String reopened = text(StandInGame.run("useitem", "screen"));
        assertTrue(reopened.contains("any(#c:ingots,@minecraft)"), reopened);
        StandInGame.run("click 152 316", "click 81 316");
        assertNull(held.get(ModRegistry.FILTER_COMPONENT.get()));
        assertFalse(held.hasFoil());
    }
}
