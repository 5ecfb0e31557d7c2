/*
 * Starts the game with the fixture book, pins and unpins quests from the quest panel and checks
 * the client's pinned list. It then reads text and positions from the rendered frame to check the
 * HUD tracker's corner, scale, quest limit and cycling. The second test relies on the first
 * leaving q_hunt and q_wood pinned, hence the explicit order.
 */
package dev.meltevel.corerpg.quests.client.hud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.meltevel.corerpg.quests.StandInGame;
import dev.meltevel.corerpg.quests.client.BookFixture;
import dev.meltevel.corerpg.quests.client.ClientQuests;
import dev.meltevel.corerpg.quests.config.CoreConfig;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Pinning from the quest panel and the HUD tracker drawn over the game (read from a rendered frame). */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class QuestTrackerTest {

    @BeforeAll
    static void start() {
        StandInGame.start(BookFixture::build);
    }

    private static String run(String... actions) {
        return String.join("\n", StandInGame.run(actions));
    }

    private static List<GuiGraphicsExtractor.Text> hud(String text) {
        // Returns every text in the current frame equal to the given string; an empty list means
        // it was not drawn.
        return Minecraft.getInstance().render().texts().stream().filter(t -> t.text().equals(text)).toList();
    }

    @Test
    @Order(1)
    void pinAndUnpinFromTheQuestPanel() {
        // The same click toggles the pin: here it pins q_hunt and then q_wood.
        String out = run("/cq open q_hunt", "click 567 36", "/cq open q_wood", "click 567 36", "press ESC", "press ESC");
        assertTrue(out.contains("pin_quest"), out);
        // The pinned list keeps the order in which quests were pinned.
        assertEquals(List.of("q_hunt", "q_wood"), List.copyOf(ClientQuests.progress().pinned(ClientQuests.self())));
        run("/cq open q_wood", "click 567 36", "press ESC", "press ESC");
        assertEquals(List.of("q_hunt"), List.copyOf(ClientQuests.progress().pinned(ClientQuests.self())));
        // Pins q_wood again so the next test starts with both quests pinned.
        run("/cq open q_wood", "click 567 36", "press ESC", "press ESC");
    }

    @Test
    @Order(2)
    void trackerShowsPinnedQuestsInTheConfiguredCornerAndScaleAndCycles() throws IOException {
        assertEquals(new GuiGraphicsExtractor.Text("Hunter", 19, 8, 0xFFF5E6C8), hud("Hunter").getFirst());
        assertTrue(hud("• Kill 2 Zombie").size() == 1 && hud("Timber").size() == 1);
        Files.writeString(CoreConfig.dir().resolve("client.toml"),
                "[hud]\ntracker_corner = \"BOTTOM_RIGHT\"\ntracker_scale = 1.5\ntracker_max_quests = 1\n");
        CoreConfig.loadClient();
        GuiGraphicsExtractor.Text title = hud("Hunter").getFirst();
        assertTrue(title.x() == 431 && title.y() == 296 && hud("Timber").isEmpty(), title.toString());
        // Cycling swaps the one shown quest from Hunter to Timber.
        run("key cycle_tracker");
        assertTrue(hud("Hunter").isEmpty() && hud("Timber").size() == 1);
        run("key J");
        // Opening the book with J hides the tracker's text.
        assertFalse(hud("Timber").size() == 1, "hidden behind the book");
    }
}
