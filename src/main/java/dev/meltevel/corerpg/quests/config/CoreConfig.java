/*
 * Declares every server and client setting once, as fields whose initializers register each entry
 * on a ConfigSpec tied to a file name, and exposes the two holders as the SERVER and CLIENT
 * singletons. Callers read a setting through its ConfigSpec.Value field, and loadServer or
 * loadClient hands the matching spec the shared folder from dir(). Because the holders are built
 * when the class first loads, every spec.bool, spec.integer, spec.decimal, spec.stringList and
 * spec.enumValue call runs exactly once, in declaration order.
 */
package dev.meltevel.corerpg.quests.config;

import dev.meltevel.corerpg.quests.platform.Services;

import java.nio.file.Path;
import java.util.List;

/**
 * All mod config. Which sliders and toggles exist is defined once, here.
 * <p>
 * Server settings live in {@code server.toml}; player-side settings live in {@code client.toml}.
 */
public final class CoreConfig {

    /**
     * Built at class initialization rather than by loadServer, so the Value fields exist even on a
     * side that never loads server.toml.
     */
    public static final Server SERVER = new Server();
    public static final Client CLIENT = new Client();

    /**
     * Private and empty so the class only serves as a holder for its static members.
     */
    private CoreConfig() {}

    /** Everything CoreRPG writes to config/, in one folder: server.toml + client.toml, and the book. */
    public static Path dir() {
        // Both loadServer and loadClient pass this folder, so server.toml and client.toml always
        // share the corerpg_quests subfolder of the platform's config directory; the folder name
        // is fixed here and cannot be configured.
        return Services.PLATFORM.configDir().resolve("corerpg_quests");
    }

    /** Server-side settings. */
    public static final class Server {

        /**
         * Must stay the first field: Java runs field initializers in textual order, and every
         * Value below calls spec while it is built, so moving spec lower would leave it null at
         * that point and SERVER would fail to construct.
         */
        public final ConfigSpec spec = new ConfigSpec("server.toml",
                "Core RPG - Quests Engine: server settings.\nThe quest book itself lives in config/corerpg_quests/book/.");

        public final ConfigSpec.Value<Boolean> partiesEnabled = spec.bool(
                "teams", "parties_enabled", true,
                "Allow players to create and join parties.");
        /**
         * The three numbers read as default, lowest and highest, as in every integer and decimal
         * entry here; the default 0 sits on the low bound, which the description defines as no
         * limit.
         */
        public final ConfigSpec.Value<Integer> maxPartySize = spec.integer(
                "teams", "max_party_size", 0, 0, 1000,
                "Maximum members in a party; 0 means no limit.");
        /**
         * Bounds 0 to 4 span Minecraft's operator permission levels, and the default is 2.
         */
        public final ConfigSpec.Value<Integer> editorPermissionLevel = spec.integer(
                "quests", "editor_permission_level", 2, 0, 4,
                "Permission level needed to enter quest editing mode.");
        public final ConfigSpec.Value<Boolean> logCompletions = spec.bool(
                "quests", "log_completions", false,
                "Write every quest completion to the server log.");

        // Vein mining: what the held key does when a player breaks a block.
        public final ConfigSpec.Value<Boolean> veinEnabled = spec.bool(
                "vein_mining", "enabled", true,
                "Enable vein mining (hold the vein mining key while breaking a block).");
        public final ConfigSpec.Value<Integer> veinMaxBlocks = spec.integer(
                "vein_mining", "max_blocks", 64, 1, 8192,
                "Most blocks broken by one vein mine.");
        /**
         * With the default 0.025, a vein of 10 blocks has 9 extra blocks and adds 9 × 0.025 =
         * 0.225 exhaustion, five times the 0.005 per-block figure quoted for vanilla.
         */
        public final ConfigSpec.Value<Double> veinExhaustionPerBlock = spec.decimal(
                "vein_mining", "exhaustion_per_block", 0.025, 0.0, 10.0,
                "Hunger exhaustion added for each extra block (vanilla adds 0.005 per block).");
        /**
         * The default 0 makes vein mining cost no experience. Like exhaustion, the charge counts
         * only the blocks past the first.
         */
        public final ConfigSpec.Value<Integer> veinXpPerBlock = spec.integer(
                "vein_mining", "xp_points_per_block", 0, 0, 1000,
                "Experience points spent for each extra block.");
        public final ConfigSpec.Value<Boolean> veinRequireTool = spec.bool(
                "vein_mining", "require_tool", false,
                "Only vein mine while holding a tool (an item that takes damage).");
        public final ConfigSpec.Value<Boolean> veinRequireCorrectTool = spec.bool(
                "vein_mining", "require_correct_tool", true,
                "Only vein mine blocks the held item can harvest (blocks that need a pickaxe need one).");
        /**
         * Measured in game ticks, so the upper bound 72000 is one hour at the standard 20 ticks
         * per second; the default 0 means no wait between mines.
         */
        public final ConfigSpec.Value<Integer> veinCooldownTicks = spec.integer(
                "vein_mining", "cooldown_ticks", 0, 0, 72000,
                "Ticks to wait between vein mines.");
        public final ConfigSpec.Value<Boolean> veinPreventToolBreak = spec.bool(
                "vein_mining", "prevent_tool_break", true,
                "Stop before the held tool would break.");
        public final ConfigSpec.Value<Boolean> veinGatherDrops = spec.bool(
                "vein_mining", "gather_drops", true,
                "Drop everything at the first block instead of scattering it.");
        public final ConfigSpec.Value<List<String>> veinMergeTags = spec.stringList(
                "vein_mining", "merge_tags", List.of(
                        "c:ores/*", "minecraft:logs", "minecraft:base_stone_overworld",
                        "minecraft:base_stone_nether", "c:cobblestones/*"),
                "Blocks that share one of these block tags count as the same block when vein mining.\nA trailing /* matches every sub-tag (c:ores/* puts iron and deepslate iron ore together).");

        // Right-click harvesting, also behind the vein mining key: crops replant, and the
        // vanilla right-click transforms (strip, flatten, till) work on a whole area.
        public final ConfigSpec.Value<Boolean> veinRightClickHarvest = spec.bool(
                "vein_mining", "right_click_harvest", true,
                "With the key held, right-clicking a ripe crop harvests and replants the connected field.");

        // The no-key variant: with this on, any right-click on a ripe crop harvests and replants it.
        public final ConfigSpec.Value<Boolean> veinSingleCropHarvest = spec.bool(
                "vein_mining", "single_crop_harvest", false,
                "Right-clicking a ripe crop (without the key) harvests and replants it.");
        /**
         * Kept separate from right_click_harvest, so tool transforms and crop harvesting under the
         * key can be switched independently; both are on by default.
         */
        public final ConfigSpec.Value<Boolean> veinRightClickTools = spec.bool(
                "vein_mining", "right_click_tools", true,
                "With the key held, axes strip, shovels flatten and hoes till the connected area.");
    }

    /** Client-side settings. */
    public static final class Client {

        /**
         * Written to client.toml in the same folder as server.toml. As in Server, spec must stay
         * above the Value fields that register on it.
         */
        public final ConfigSpec spec = new ConfigSpec("client.toml", "Core RPG - Quests Engine: client settings.");

        public final ConfigSpec.Value<Boolean> trackerEnabled = spec.bool(
                "hud", "tracker_enabled", true,
                "Show pinned quests on screen.");
        /**
         * Stored through enumValue, so the setting holds one of the Corner constants, which is
         * TOP_LEFT unless it is changed.
         */
        public final ConfigSpec.Value<Corner> trackerCorner = spec.enumValue(
                "hud", "tracker_corner", Corner.TOP_LEFT,
                "Screen corner for the quest tracker.");
        /**
         * A scale factor from half size to double size, where 1.0 means unscaled.
         */
        public final ConfigSpec.Value<Double> trackerScale = spec.decimal(
                "hud", "tracker_scale", 1.0, 0.5, 2.0,
                "Size of the quest tracker.");
        public final ConfigSpec.Value<Integer> trackerMaxQuests = spec.integer(
                "hud", "tracker_max_quests", 4, 1, 12,
                "Most pinned quests shown at once.");
        public final ConfigSpec.Value<Boolean> autoPin = spec.bool(
                "hud", "auto_pin", false,
                "Pin quests automatically when they start.");
        public final ConfigSpec.Value<Boolean> toasts = spec.bool(
                "notifications", "toasts", true,
                "Show toasts for completed quests, chapters and received rewards.");
        public final ConfigSpec.Value<Boolean> sounds = spec.bool(
                "notifications", "sounds", true,
                "Play sounds on quest completion.");

        // Vein mining feedback: the outline drawn on the blocks the next mine would break,
        // and the readout of the scanned shape + block total by the crosshair.
        public final ConfigSpec.Value<Boolean> veinPreview = spec.bool(
                "vein_mining", "preview", true,
                "Outline the blocks a vein mine would break.");
        /**
         * The lower bound of 0.05 keeps the outline from being set fully invisible; hiding the
         * outline is left to the preview toggle.
         */
        public final ConfigSpec.Value<Double> veinPreviewAlpha = spec.decimal(
                "vein_mining", "preview_alpha", 0.75, 0.05, 1.0,
                "Opacity of the outline.");
        public final ConfigSpec.Value<Boolean> veinOverlay = spec.bool(
                "vein_mining", "overlay", true,
                "Show the vein mining shape and block count next to the crosshair.");

        public final ConfigSpec.Value<Boolean> fancyFonts = spec.bool(
                "quest_book", "fancy_fonts", true,
                "Use the bundled Cinzel serif for titles; false keeps the Minecraft font everywhere.");
        public final ConfigSpec.Value<Boolean> rememberChapter = spec.bool(
                "quest_book", "remember_chapter", true,
                "Reopen the quest book at the last chapter viewed.");
        public final ConfigSpec.Value<Boolean> showCompletedChapters = spec.bool(
                "quest_book", "show_completed_chapters", true,
                "List completed chapters in the chapter list.");
    }

    /** A screen corner for the quest tracker. */
    public enum Corner { TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT }

    /** Load server.toml into the spec. */
    public static void loadServer() { SERVER.spec.load(dir()); }

    /** Load client.toml into the spec. */
    public static void loadClient() { CLIENT.spec.load(dir()); }
}
