/*
 * Starts the game once with the fixture book and disableGui set, then drives the client with
 * scripted actions and reads the printed lines and the ClientQuests state. The tests share one
 * session and run in the Order given. Each one that changes client.toml empties it again at the
 * end, so the next starts from defaults. The last test disconnects and joins as another player, so
 * it must run last.
 */
package dev.meltevel.corerpg.quests.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.meltevel.corerpg.quests.StandInGame;
import dev.meltevel.corerpg.quests.client.screen.QuestBookScreen;
import dev.meltevel.corerpg.quests.config.CoreConfig;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * What the client does with the payloads the server sends: auto-pinning on state syncs, toasts and
 * sounds for notifications, and opening the book only once synced (the fixture book, with the GUI
 * disabled for non-editors). Ordered: the last test leaves the world.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ClientPacketHandlerTest {

    @BeforeAll
    static void start() {
        StandInGame.start(book -> {
            BookFixture.build(book);
            book.disableGui = true;
        });
    }

    private static String run(String... actions) {
        // Joins the printed lines with newlines so a single contains check can search the whole
        // run.
        return String.join("\n", StandInGame.run(actions));
    }

    /** Writes client.toml and loads it, as the client does when it starts. */
    private static void clientConfig(String toml) throws IOException {
        // Overwrites the file each time; writing an empty string and reloading returns every
        // option to its default.
        Files.writeString(CoreConfig.dir().resolve("client.toml"), toml);
        CoreConfig.loadClient();
    }

    private static boolean pinned(String quest) {
        return ClientQuests.progress().isPinned(ClientQuests.self(), quest);
    }

    @Test
    @Order(1)
    void autoPinSkipsTheJoinSyncAndPinsQuestsStartedLater() throws IOException {
        // The zombie kill advances q_hunt while auto_pin is still off, so q_hunt starts unpinned.
        run("/cq open q_welcome", "click 560 82", "press ESC", "press ESC", "kill zombie");
        assertFalse(pinned("q_hunt"), "auto_pin is off");
        clientConfig("[hud]\nauto_pin = true\n");
        // Rejoining brings a full state sync, and quests already started at that point must not be
        // auto-pinned.
        String out = run("leave", "join Dev");
        assertFalse(out.contains("pin_quest") || pinned("q_hunt"), "quests started before joining stay unpinned: " + out);
        // Two oak logs advance q_wood after the join, so q_wood is started later and gets pinned.
        out = run("give oak_log 2", "/cq open q_wood", "click 560 82", "press ESC", "press ESC");
        assertTrue(out.contains("pin_quest") && pinned("q_wood") && !pinned("q_hunt"), out);
        clientConfig("");
    }

    @Test
    @Order(2)
    void toastsAndSoundsFollowTheClientConfig() throws IOException {
        // This is the second zombie kill, after the one in the first test, and it meets the task's
        // count of 2; the test depends on that order.
        String out = run("kill zombie");
        assertTrue(out.contains("toast: [minecraft:zombie_spawn_egg] | Hunter | Kill 2 Zombie")
                && out.contains("sound: minecraft:entity.experience_orb.pickup volume 0.4 pitch 1.4"), out);
        out = run("/cq open q_farm", "click 560 82");
        assertTrue(out.contains("toast: Quest completed! | Green Thumb") && out.contains("toast: Chapter completed! | Farming")
                && out.contains("sound: minecraft:entity.player.levelup volume 0.6 pitch 1.2")
                && out.contains("sound: minecraft:ui.toast.challenge_complete volume 0.8 pitch 1.0"), out);
        assertTrue(run("click 560 124").contains("toast: Rewards received | [minecraft:wheat_seeds] | 8"));
        clientConfig("[notifications]\ntoasts = false\nsounds = false\n");
        out = run("/cq open q_hunt", "click 560 106", "click 560 148");
        // With toasts and sounds off the payloads still arrive, as the printed notify and
        // rewards_received lines show, but nothing is shown or played.
        assertTrue(out.contains("notify") && out.contains("rewards_received"), out);
        assertFalse(out.contains("toast:") || out.contains("levelup"), out);
        clientConfig("");
    }

    @Test
    @Order(3)
    void bookOpensOnlyWhenSyncedAndNotForNonEditorsWhenDisabled() {
        assertTrue(run("press ESC", "press ESC", "key J").contains("screen: " + QuestBookScreen.class.getName()),
                "an editor opens a disabled book");
        // Closes the screen and drops the client's synced state, so the next key press finds no
        // book loaded.
        Minecraft.getInstance().gui.setScreen(null);
        ClientEvents.disconnect();
        assertTrue(run("key J").contains("overlay: Quests are not loaded yet"));
        // Bob, unlike Dev, is refused the disabled book, both by key and by command.
        String out = run("leave", "join Bob", "key J");
        assertTrue(out.contains("[Bob] overlay: The quest book is disabled"), out);
        assertTrue(run("/cq open q_welcome").contains("[Bob] overlay: The quest book is disabled"));
    }
}
