/*
 * Checks vein mining end to end in the shared game. Holding the GRAVE key plans a shape of
 * connected blocks, outlines it and shows a HUD line. Breaking the aimed block then breaks the
 * whole plan through the server's normal break, which drops items and counts task progress. Other
 * tests cover right-click crop harvest and tool use spread over connected blocks, the planner
 * VeinShapes.collect, the VeinRules predicates, and the server limits on experience, cooldown,
 * tools and hunger. Settings written by config stay in force for later tests, since the game and
 * the file are shared.
 */
package dev.meltevel.corerpg.quests.vein;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.meltevel.corerpg.quests.BookBuilder;
import dev.meltevel.corerpg.quests.StandInGame;
import dev.meltevel.corerpg.quests.client.vein.VeinClient;
import dev.meltevel.corerpg.quests.server.ServerQuests;
import dev.meltevel.corerpg.quests.task.Ref;
import dev.meltevel.corerpg.quests.task.TaskTypes;
import dev.meltevel.corerpg.quests.task.types.BreakBlockTask;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Vein mining in play: the key, the planned and broken blocks, right-click harvest and tools, and the rules. */
class VeinMiningTest {
    /**
     * Origin from which the shape tests plan, so the expected positions read as offsets.
     */
    private static final BlockPos O = BlockPos.ZERO;

    @BeforeAll
    static void start() {
        StandInGame.start(book -> {
            BookBuilder b = new BookBuilder(book);
            b.chapter("c");
            // One quest whose dig task needs 100 iron ore breaks, far more than the tests make, so
            // its progress can be read as a running count without finishing.
            BreakBlockTask dig = b.task(b.quest("q"), "dig", TaskTypes.BREAK_BLOCK.create());
            dig.block = new Ref(Identifier.withDefaultNamespace("iron_ore"), false);
            dig.value = 100;
        });
    }

    private static ServerPlayer player() {
        return StandInGame.server().getPlayerList().getPlayers().get(0);
    }

    private static String run(String... actions) {
        // Joins the output lines of the actions into one string so contains and endsWith can match
        // across them.
        return String.join("\n", StandInGame.run(actions));
    }

    private static String block(int x, int y, int z) {
        // Gives the block state's text, such as Block{minecraft:air} or
        // Block{minecraft:wheat}[age=7], which the asserts compare.
        return player().level().getBlockState(new BlockPos(x, y, z)).toString();
    }

    /** Sets server.toml entries (key = value) over the defaults and reloads the server config. */
    private static void config(String... entries) {
        try {
            Path file = Path.of("config", "corerpg_quests", "server.toml");
            String toml = Files.readString(file);
            // Each entry replaces the whole line that starts with its key. For example,
            // "cooldown_ticks = 100" builds the pattern (?m)^cooldown_ticks = .*$ and swaps in the
            // new line. A key missing from the file leaves the text unchanged, and the key is used
            // in the regex as written.
            for (String entry : entries) toml = toml.replaceAll("(?m)^" + entry.split(" = ")[0] + " = .*$", entry);
            Files.writeString(file, toml);
        } catch (IOException e) {
            // A file that cannot be read or written fails the test at once instead of running with
            // stale settings.
            throw new IllegalStateException(e);
        }
        run("/corequests reload");
    }

    @Test
    void veinKeyBreaksThePlannedBlocksThroughTheNormalBreak() {
        Minecraft mc = Minecraft.getInstance();
        // The ores at x 2 and 3 touch, 3 -59 0 sits on the second, and the deepslate ore at 4 -59
        // 1 touches that one only across an edge. The gap at x 4 and 5 cuts off 6 -60 0, so the
        // shapeless plan outlines the first four blocks and not it.
        run("tp 0 -60 0", "setblock 2 -60 0 minecraft:iron_ore", "setblock 3 -60 0 minecraft:iron_ore",
                "setblock 3 -59 0 minecraft:iron_ore", "setblock 4 -59 1 minecraft:deepslate_iron_ore",
                "setblock 6 -60 0 minecraft:iron_ore", "hold minecraft:iron_pickaxe", "look 2 -60 0");
        // Pressing the key makes the client send a corerpg_quests:vein_state payload, which
        // appears in the run output.
        assertTrue(run("keydown GRAVE").contains("<- Dev corerpg_quests:vein_state"));
        assertTrue(run("shot vein.png").contains("outlined: 2 -60 0, 3 -60 0, 3 -59 0, 4 -59 1"));
        List<String> hud = mc.render().texts().stream().map(GuiGraphicsExtractor.Text::text).toList();
        // The HUD shows the shape name and the planned count, 4 here.
        assertTrue(hud.contains("Vein: Shapeless") && hud.contains("4 blocks"), hud.toString());

        // The wheel changes the shape while the key is held (and only then, the hotbar otherwise).
        assertTrue(run("scroll 320 180 -1").contains("overlay: Vein shape: Small Tunnel"));
        // The tunnel plan runs straight along x from the aimed block, so 6 -60 0 joins and the
        // ores above and to the side drop out.
        assertTrue(run("shot vein.png").endsWith("outlined: 2 -60 0, 3 -60 0, 6 -60 0"));
        // Scrolling back restores Shapeless, so the break below mines the first plan.
        run("scroll 320 180 1");
        assertEquals(VeinShape.SHAPELESS, VeinClient.shape());
        // The slot and dig progress are read before the break so the asserts below can compare
        // against them.
        int slot = player().getInventory().getSelectedSlot();
        ServerQuests sq = ServerQuests.getOrNull();
        long dug = sq.progress(sq.teamOf(player())).taskProgress("dig");

        run("break 2 -60 0", "keyup GRAVE");
        // The block action's output reads "... is <state>", so the part after " is " is the state.
        for (String pos : List.of("2 -60 0", "3 -60 0", "3 -59 0", "4 -59 1")) assertEquals("Block{minecraft:air}", run("block " + pos).split(" is ")[1]);
        assertEquals("Block{minecraft:iron_ore}", block(6, -60, 0));
        ItemStack pick = player().getMainHandItem();
        // The pickaxe took one point of damage per block, 4 in all.
        assertEquals(4, pick.getDamageValue());
        // Every drop lies at the first block; each iron ore counts for the break task.
        List<ItemEntity> drops = player().level().getEntities(null, new AABB(new BlockPos(2, -60, 0)),
                e -> e instanceof ItemEntity).stream().map(ItemEntity.class::cast).toList();
        assertEquals(4, drops.stream().mapToInt(e -> e.getItem().getCount()).sum());
        // Progress rises by 3, not 4: the three iron ores match the task's iron_ore, while the
        // deepslate ore does not.
        assertEquals(dug + 3, sq.progress(sq.teamOf(player())).taskProgress("dig"));

        // With the key released, the wheel scrolls the hotbar again: one step down selects the
        // next slot and the shape stays Shapeless. The last scroll puts the slot back.
        run("scroll 320 180 -1");
        assertEquals(slot + 1, player().getInventory().getSelectedSlot());
        assertEquals(VeinShape.SHAPELESS, VeinClient.shape());
        run("scroll 320 180 1");
    }

    @Test
    void rightClickHarvestsRipeCropsAndToolsActOnConnectedBlocks() {
        // Turns on single-crop harvest, so a right-click without the key harvests the clicked
        // crop.
        config("single_crop_harvest = true");
        run("tp 0 -60 10", "setblock 2 -60 10 minecraft:wheat[age=7]", "setblock 3 -60 10 minecraft:wheat[age=7]",
                "setblock 3 -60 11 minecraft:wheat[age=7]", "setblock 2 -60 11 minecraft:wheat[age=6]",
                "setblock 3 -59 10 minecraft:wheat[age=7]", "setblock 2 -60 13 minecraft:wheat[age=7]", "hold air");
        run("use 2 -60 10");
        // The plain right-click harvests only the ripe crop clicked and leaves it replanted at age
        // 0; its ripe neighbour is untouched.
        assertEquals("Block{minecraft:wheat}[age=0]", block(2, -60, 10));
        assertEquals("Block{minecraft:wheat}[age=7]", block(3, -60, 10));
        // With the key held, the click on 3 -60 10 also harvests the ripe wheat joined to it on
        // the same level at 3 -60 11. It leaves the unripe age 6 crop, the crop stacked above, and
        // the unjoined one at 2 -60 13.
        run("keydown GRAVE", "use 3 -60 10");
        assertEquals("Block{minecraft:wheat}[age=0]", block(3, -60, 11));
        assertEquals("Block{minecraft:wheat}[age=6]", block(2, -60, 11));
        assertEquals("Block{minecraft:wheat}[age=7]", block(3, -59, 10));
        assertEquals("Block{minecraft:wheat}[age=7]", block(2, -60, 13));
        List<ItemEntity> drops = player().level().getEntities(null, new AABB(new BlockPos(2, -60, 10)).inflate(2),
                e -> e instanceof ItemEntity).stream().map(ItemEntity.class::cast).toList();
        // Three wheat items lie around the crops: one from the first click and two from the vein
        // harvest.
        assertEquals(3, drops.stream().filter(e -> e.getItem().is(Items.WHEAT)).mapToInt(e -> e.getItem().getCount()).sum());

        run("setblock 8 -60 10 minecraft:oak_log", "setblock 8 -59 10 minecraft:oak_log", "setblock 9 -58 11 minecraft:birch_log",
                "hold minecraft:iron_axe", "use 8 -60 10");
        assertEquals("Block{minecraft:stripped_birch_log}", block(9, -58, 11));
        // Right-clicking the ground with the shovel also turns the block across the corner at 13
        // -61 21 into a path.
        run("hold minecraft:iron_shovel", "use 12 -61 20");
        assertEquals("Block{minecraft:dirt_path}", block(13, -61, 21));
        // The hoe tills 11 -61 39 while the key is held. After keyup only the clicked block
        // changes, so 31 -61 60 stays grass.
        run("hold minecraft:iron_hoe", "use 12 -61 40", "keyup GRAVE", "use 30 -61 60");
        assertEquals("Block{minecraft:farmland}", block(11, -61, 39));
        assertEquals("Block{minecraft:grass_block}", block(31, -61, 60));
        // With single-crop harvest off, a plain right-click leaves the ripe crop at age 7.
        config("single_crop_harvest = false");
        run("setblock 2 -60 13 minecraft:wheat[age=7]", "hold air", "use 2 -60 13");
        assertEquals("Block{minecraft:wheat}[age=7]", block(2, -60, 13));
    }

    private static List<BlockPos> shape(VeinShape shape, Direction face, Predicate<BlockPos> ok, int max) {
        // Plans from O with the given clicked face and NORTH as the remaining direction, passing
        // the same predicate for both filters.
        return VeinShapes.collect(shape, O, face, Direction.NORTH, ok, ok, max);
    }

    private static BlockPos p(int x, int y, int z) {
        return new BlockPos(x, y, z);
    }

    @Test
    void shapesPlanTheirPatternsUpToMax() {
        Predicate<BlockPos> all = pos -> true;
        // Clicking the west face runs a small tunnel east along +x, one block per step, up to max
        // 4.
        assertEquals(List.of(O, p(1, 0, 0), p(2, 0, 0), p(3, 0, 0)), shape(VeinShape.SMALL_TUNNEL, Direction.WEST, all, 4));
        // A rejected block is skipped but still uses up its step, so x 2 leaves a gap and only
        // three positions come back.
        assertEquals(List.of(O, p(1, 0, 0), p(3, 0, 0)), shape(VeinShape.SMALL_TUNNEL, Direction.WEST, pos -> pos.getX() != 2, 4));
        // The mining tunnel is two high: each x gives y 0 then y 1, and max 5 stops after the
        // lower block of x 2.
        assertEquals(List.of(O, p(0, 1, 0), p(1, 0, 0), p(1, 1, 0), p(2, 0, 0)), shape(VeinShape.MINING_TUNNEL, Direction.WEST, all, 5));
        // Clicking the top face digs straight down, one block wide.
        assertEquals(List.of(O, p(0, -1, 0), p(0, -2, 0)), shape(VeinShape.MINING_TUNNEL, Direction.UP, all, 3));
        List<BlockPos> large = shape(VeinShape.LARGE_TUNNEL, Direction.NORTH, all, 64);
        // The first nine positions fill the 3 by 3 face at z 0. The 64 positions fit within z 0 to
        // 7: seven full layers of 9 plus one.
        assertEquals(64, large.size());
        assertTrue(large.subList(0, 9).stream().allMatch(pos -> pos.getZ() == 0 && Math.abs(pos.getX()) <= 1 && Math.abs(pos.getY()) <= 1));
        assertTrue(large.stream().allMatch(pos -> pos.getZ() >= 0 && pos.getZ() <= 7));
        // A small square has nine distinct positions even with max 64, and they lie in the plane
        // of the clicked face (x 0 for east).
        assertEquals(9, Set.copyOf(shape(VeinShape.SMALL_SQUARE, Direction.UP, all, 64)).size());
        assertTrue(shape(VeinShape.SMALL_SQUARE, Direction.EAST, all, 64).stream().allMatch(pos -> pos.getX() == 0));
        // Clicking the bottom face orders the square after the start from x -1, running along z
        // from -1 to 1.
        assertEquals(List.of(O, p(-1, 0, -1), p(-1, 0, 0), p(-1, 0, 1)), shape(VeinShape.SMALL_SQUARE, Direction.DOWN, all, 4));
        // The escape tunnel climbs north: each column is three high and sits one block north of
        // and one higher than the last, cut off at 7 positions.
        assertEquals(List.of(O, p(0, 1, 0), p(0, 2, 0), p(0, 1, -1), p(0, 2, -1), p(0, 3, -1), p(0, 2, -2)),
                shape(VeinShape.ESCAPE_TUNNEL, Direction.UP, all, 7));
        // The predicate allows only the y 0 diamond |x|+|z| <= 2, which has 13 cells (1 + 4 + 8).
        // With max 5 the result is the start and its four direct neighbours, so nearer blocks come
        // first, with the start at the head.
        List<BlockPos> flat = shape(VeinShape.SHAPELESS, Direction.UP, pos -> pos.getY() == 0 && Math.abs(pos.getX()) + Math.abs(pos.getZ()) <= 2, 5);
        assertEquals(Set.of(O, p(1, 0, 0), p(-1, 0, 0), p(0, 0, 1), p(0, 0, -1)), Set.copyOf(flat));
        assertEquals(O, flat.getFirst());
        // With room for 64 the flood fills all 13 allowed cells and stops.
        assertEquals(13, shape(VeinShape.SHAPELESS, Direction.UP, pos -> pos.getY() == 0 && Math.abs(pos.getX()) + Math.abs(pos.getZ()) <= 2, 64).size());
        // Max 1 returns only the start, and max 0 returns nothing.
        assertEquals(List.of(O), shape(VeinShape.SHAPELESS, Direction.UP, all, 1));
        assertEquals(List.of(), shape(VeinShape.LARGE_TUNNEL, Direction.UP, all, 0));
        // byIndex wraps at both ends instead of failing on an index outside the shapes.
        assertEquals(VeinShape.ESCAPE_TUNNEL, VeinShape.byIndex(-1));
        assertEquals(VeinShape.SHAPELESS, VeinShape.byIndex(6));
    }

    @Test
    void rulesPickTheBlocksTheChainMayBreak() {
        ServerPlayer player = player();
        ServerLevel level = player.level();
        ItemStack pick = new ItemStack(Items.IRON_PICKAXE);
        ItemStack wood = new ItemStack(Items.WOODEN_PICKAXE);
        assertTrue(VeinRules.matchesPattern("c:ores/iron", "c:ores/*") && VeinRules.matchesPattern("c:ores", "c:ores/*")
                && !VeinRules.matchesPattern("c:oresx", "c:ores/*") && !VeinRules.matchesPattern("c:ores/iron", "c:ores"));
        // sameAs groups by kind: iron ore takes deepslate iron ore and even gold ore but not
        // stone, oak log takes birch log, and dirt does not take grass.
        Predicate<net.minecraft.world.level.block.state.BlockState> iron = VeinRules.sameAs(Blocks.IRON_ORE.defaultBlockState());
        assertTrue(iron.test(Blocks.DEEPSLATE_IRON_ORE.defaultBlockState()) && iron.test(Blocks.GOLD_ORE.defaultBlockState())
                && !iron.test(Blocks.STONE.defaultBlockState()));
        assertTrue(VeinRules.sameAs(Blocks.OAK_LOG.defaultBlockState()).test(Blocks.BIRCH_LOG.defaultBlockState()));
        assertFalse(VeinRules.sameAs(Blocks.DIRT.defaultBlockState()).test(Blocks.GRASS_BLOCK.defaultBlockState()));

        // Puts emerald ore into the BLACKLIST tag so canBreak refuses it below.
        BuiltInRegistries.BLOCK.addToTag(VeinRules.BLACKLIST, Blocks.EMERALD_ORE);
        BlockPos at = p(0, -60, 40);
        // canBreak accepts iron ore with an iron pickaxe but not with a wooden one. It refuses
        // blacklisted ore, air, water and bedrock.
        assertTrue(VeinRules.canBreak(level, at, Blocks.IRON_ORE.defaultBlockState(), player, pick, false));
        assertFalse(VeinRules.canBreak(level, at, Blocks.IRON_ORE.defaultBlockState(), player, wood, false));
        assertFalse(VeinRules.canBreak(level, at, Blocks.EMERALD_ORE.defaultBlockState(), player, pick, false));
        assertFalse(VeinRules.canBreak(level, at, Blocks.AIR.defaultBlockState(), player, pick, false));
        assertFalse(VeinRules.canBreak(level, at, Blocks.WATER.defaultBlockState(), player, pick, false));
        assertFalse(VeinRules.canBreak(level, at, Blocks.BEDROCK.defaultBlockState(), player, pick, false));
        // A chest passes, but setting the last argument to true refuses it.
        assertTrue(VeinRules.canBreak(level, at, Blocks.CHEST.defaultBlockState(), player, pick, false));
        assertFalse(VeinRules.canBreak(level, at, Blocks.CHEST.defaultBlockState(), player, pick, true));
        // With require_correct_tool off the wooden pickaxe is accepted; the setting is switched
        // back on afterwards.
        config("require_correct_tool = false");
        assertTrue(VeinRules.canBreak(level, at, Blocks.IRON_ORE.defaultBlockState(), player, wood, false));
        config("require_correct_tool = true");
    }

    @Test
    void costsCooldownAndToolSavingStopTheVeinWithTheirMessages() {
        // Each vein block costs 2 experience points, and a vein starts a 100-tick cooldown.
        config("xp_points_per_block = 2", "cooldown_ticks = 100");
        run("tp 0 -60 30", "setblock 2 -60 30 minecraft:iron_ore", "setblock 2 -60 31 minecraft:iron_ore",
                "setblock 2 -60 32 minecraft:iron_ore", "setblock 2 -60 33 minecraft:iron_ore", "setblock 2 -59 30 minecraft:iron_ore",
                "hold minecraft:iron_pickaxe", "look 2 -60 30", "xp 5", "keydown GRAVE");
        // With 5 points, the clicked block breaks free and two more cost 4. The 1 point left is
        // too few for the next, so the vein stops with its message and two of the four other ores
        // remain.
        assertTrue(run("break 2 -60 30").contains("overlay: Not enough experience to vein mine"));
        assertEquals(1, player().totalExperience);
        assertEquals(2, List.of(block(2, -60, 31), block(2, -60, 32), block(2, -60, 33), block(2, -59, 30)).stream()
                .filter(b -> b.contains("iron_ore")).count());
        // Breaking again at once hits the cooldown: 100 ticks at 20 per second read as 5 seconds.
        String cooling = run("xp 20", "setblock 2 -60 30 minecraft:iron_ore", "break 2 -60 30");
        assertTrue(cooling.contains("overlay: Vein mining ready in 5s"), cooling);
        // After 100 ticks the vein runs again, and the 20 new points cover every block, clearing
        // all four.
        run("tick 100", "setblock 2 -60 30 minecraft:iron_ore", "setblock 2 -60 31 minecraft:iron_ore", "break 2 -60 30");
        assertEquals(0, List.of(block(2, -60, 31), block(2, -60, 32), block(2, -60, 33), block(2, -59, 30)).stream()
                .filter(b -> b.contains("iron_ore")).count());

        // With costs and cooldown off and a tool required, an empty hand stops the vein, so the
        // grass next to the clicked block stays.
        config("xp_points_per_block = 0", "cooldown_ticks = 0", "require_tool = true");
        assertTrue(run("hold air", "break 2 -61 30").contains("overlay: Vein mining needs a tool"));
        assertEquals("Block{minecraft:grass_block}", block(3, -61, 30));
        // Ten exhaustion per block drains food to 0 and stops the vein with the hunger message.
        config("require_tool = false", "exhaustion_per_block = 10.0");
        assertTrue(run("tick 100", "hold minecraft:iron_shovel", "break 2 -61 36").contains("overlay: Too hungry to vein mine"));
        assertEquals(0, player().getFoodData().getFoodLevel());
        config("exhaustion_per_block = 0.0");
        ItemStack shovel = new ItemStack(Items.IRON_SHOVEL);
        // An iron shovel lasts 250 uses, so damage 245 leaves 5. The vein stops at 249, keeping
        // the last use instead of breaking the tool.
        shovel.setDamageValue(245);
        player().getInventory().setSelectedItem(shovel);
        assertTrue(run("break 2 -61 50").contains("overlay: Stopped to save your tool"));
        assertEquals(249, player().getMainHandItem().getDamageValue());
        // Sets exhaustion to 0.025, refills food and releases the key, so later tests start with a
        // fed player and the key up.
        config("exhaustion_per_block = 0.025");
        player().getFoodData().setFoodLevel(20);
        run("keyup GRAVE");
    }
}
