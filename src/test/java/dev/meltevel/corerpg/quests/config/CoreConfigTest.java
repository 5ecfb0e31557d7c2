/*
 * Checks the two config files, server.toml and client.toml, under config/corerpg_quests. It reads
 * the defaults and comments written at first start, edits single lines, then restarts or reloads
 * to see how out-of-range, negative and unreadable values are handled and written back.
 */
package dev.meltevel.corerpg.quests.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.meltevel.corerpg.quests.StandInGame;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** config/corerpg_quests/server.toml and client.toml: written on first start, read again at the next start and by /cq reload. */
class CoreConfigTest {
    /**
     * Relative, so it resolves against the working directory the game runs in.
     */
    private static final Path DIR = Path.of("config", "corerpg_quests");

    @BeforeAll
    static void start() {
        StandInGame.start();
    }

    /** Replaces the line of the key with "key = value". */
    private static void set(String file, String key, String value) throws IOException {
        // The multiline pattern matches any line starting with "key = " and replaces the whole
        // line; a key not present leaves the file unchanged.
        Path path = DIR.resolve(file);
        Files.writeString(path, Files.readString(path).replaceAll("(?m)^" + key + " = .*$", key + " = " + value));
    }

    @Test
    void firstStartWritesBothFilesWithDefaultsAndComments() throws IOException {
        String server = Files.readString(DIR.resolve("server.toml"));
        assertTrue(server.startsWith("# Core RPG - Quests Engine: server settings.\n"), server);
        assertTrue(server.contains("[vein_mining]\n# Enable vein mining (hold the vein mining key while breaking a block).\nenabled = true\n"
                + "# Most blocks broken by one vein mine.\n# Range: 1 ~ 8192\nmax_blocks = "), server);
        String client = Files.readString(DIR.resolve("client.toml"));
        assertTrue(client.contains("# Allowed: TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT\ntracker_corner = \"TOP_LEFT\"\n"), client);
    }

    @Test
    void editedValuesTakeEffectAtTheNextStartAndAtReload() throws IOException {
        set("server.toml", "editor_permission_level", "0");
        set("server.toml", "max_blocks", "99999");
        set("server.toml", "exhaustion_per_block", "-3");
        set("server.toml", "parties_enabled", "maybe");
        // At restart 99999 is clamped to the 8192 maximum, -3 becomes 0.0, and "maybe" falls back
        // to true; the corrected values are written back to the file, and level 0 lets Bob use
        // editing_mode.
        StandInGame.restart();
        StandInGame.run("join Bob", "as Bob");
        assertTrue(String.join("\n", StandInGame.run("/cq editing_mode")).contains("[Bob] Editing mode on"));
        assertEquals(8192, CoreConfig.SERVER.veinMaxBlocks.get());
        assertEquals(0.0, CoreConfig.SERVER.veinExhaustionPerBlock.get());
        assertTrue(CoreConfig.SERVER.partiesEnabled.get());
        String server = Files.readString(DIR.resolve("server.toml"));
        assertTrue(server.contains("\nmax_blocks = 8192\n") && server.contains("\nparties_enabled = true\n"), server);

        set("server.toml", "editor_permission_level", "3");
        StandInGame.run("as Dev");
        // Reload applies level 3 and pushes sync_config to Dev, after which Bob is refused
        // editing_mode.
        assertTrue(String.join("\n", StandInGame.run("/cq reload")).contains("-> Dev corerpg_quests:sync_config"));
        StandInGame.run("as Bob");
        assertTrue(String.join("\n", StandInGame.run("/cq editing_mode")).contains("[Bob] Incorrect argument for command"));
        assertEquals(3, CoreConfig.SERVER.editorPermissionLevel.get());
        // Bob leaves so later runs see only Dev.
        StandInGame.run("leave", "as Dev");

        set("client.toml", "tracker_scale", "5");
        set("client.toml", "tracker_corner", "\"MIDDLE\"");
        // Client values follow the same rules: scale 5 is clamped to 2.0 and the unknown corner
        // falls back to the default TOP_LEFT.
        CoreConfig.loadClient();
        assertEquals(2.0, CoreConfig.CLIENT.trackerScale.get());
        assertEquals(CoreConfig.Corner.TOP_LEFT, CoreConfig.CLIENT.trackerCorner.get());
    }
}
