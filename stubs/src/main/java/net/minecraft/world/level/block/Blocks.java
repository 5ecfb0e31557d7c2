/* Stand-in for the host (Minecraft): the vanilla blocks; they (and their block tags) register into
 * BuiltInRegistries.BLOCK when this class initialises. Written from the mod's callers. */
package net.minecraft.world.level.block;


import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block.Properties;
import net.minecraft.world.level.material.Fluids;

public final class Blocks {
    public static final Block AIR = register("air", new Block(Properties.of().air()));
    public static final Block STONE = register("stone", new Block(rock(1.5F).drops(() -> Items.COBBLESTONE, 1, 1)));
    public static final Block GRANITE = register("granite", new Block(rock(1.5F)));
    public static final Block DIORITE = register("diorite", new Block(rock(1.5F)));
    public static final Block ANDESITE = register("andesite", new Block(rock(1.5F)));
    /**
     * Deepslate has no drops() entry, so it drops itself here, unlike Minecraft, where it drops
     * cobbled deepslate unless mined with Silk Touch.
     */
    public static final Block DEEPSLATE = register("deepslate", new Block(rock(3F)));
    public static final Block COBBLESTONE = register("cobblestone", new Block(rock(2F)));
    public static final Block BEDROCK = register("bedrock", new Block(Properties.of().strength(-1F).noLootTable()));
    public static final Block DIRT = register("dirt", new Block(Properties.of().strength(0.5F)));
    public static final Block GRASS_BLOCK = register("grass_block", new Block(Properties.of().strength(0.6F).drops(() -> Items.DIRT, 1, 1)));
    public static final Block FARMLAND = register("farmland", new Block(Properties.of().strength(0.6F).drops(() -> Items.DIRT, 1, 1)));
    public static final Block DIRT_PATH = register("dirt_path", new Block(Properties.of().strength(0.65F).drops(() -> Items.DIRT, 1, 1)));
    public static final Block SAND = register("sand", new Block(Properties.of().strength(0.5F)));
    /**
     * Gravel always drops gravel here, unlike Minecraft, where it sometimes drops flint instead.
     */
    public static final Block GRAVEL = register("gravel", new Block(Properties.of().strength(0.6F)));
    public static final Block COAL_ORE = register("coal_ore", new Block(rock(3F).drops(() -> Items.COAL, 1, 1)));
    public static final Block DEEPSLATE_COAL_ORE = register("deepslate_coal_ore", new Block(rock(4.5F).drops(() -> Items.COAL, 1, 1)));
    public static final Block COPPER_ORE = register("copper_ore", new Block(rock(3F).drops(() -> Items.RAW_COPPER, 2, 5)));
    public static final Block IRON_ORE = register("iron_ore", new Block(rock(3F).drops(() -> Items.RAW_IRON, 1, 1)));
    public static final Block DEEPSLATE_IRON_ORE = register("deepslate_iron_ore", new Block(rock(4.5F).drops(() -> Items.RAW_IRON, 1, 1)));
    public static final Block GOLD_ORE = register("gold_ore", new Block(rock(3F).drops(() -> Items.RAW_GOLD, 1, 1)));
    public static final Block REDSTONE_ORE = register("redstone_ore", new Block(rock(3F).drops(() -> Items.REDSTONE, 4, 5)));
    public static final Block LAPIS_ORE = register("lapis_ore", new Block(rock(3F).drops(() -> Items.LAPIS_LAZULI, 4, 9)));
    public static final Block DIAMOND_ORE = register("diamond_ore", new Block(rock(3F).drops(() -> Items.DIAMOND, 1, 1)));
    public static final Block DEEPSLATE_DIAMOND_ORE = register("deepslate_diamond_ore", new Block(rock(4.5F).drops(() -> Items.DIAMOND, 1, 1)));
    public static final Block EMERALD_ORE = register("emerald_ore", new Block(rock(3F).drops(() -> Items.EMERALD, 1, 1)));
    public static final Block OAK_LOG = register("oak_log", new Block(Properties.of().strength(2F)));
    public static final Block BIRCH_LOG = register("birch_log", new Block(Properties.of().strength(2F)));
    public static final Block SPRUCE_LOG = register("spruce_log", new Block(Properties.of().strength(2F)));
    public static final Block STRIPPED_OAK_LOG = register("stripped_oak_log", new Block(Properties.of().strength(2F)));
    public static final Block STRIPPED_BIRCH_LOG = register("stripped_birch_log", new Block(Properties.of().strength(2F)));
    public static final Block STRIPPED_SPRUCE_LOG = register("stripped_spruce_log", new Block(Properties.of().strength(2F)));
    public static final Block OAK_PLANKS = register("oak_planks", new Block(Properties.of().strength(2F)));
    /**
     * The leaves roll 0 or 1 sapling with equal odds, so half of all breaks give one, and they
     * never drop sticks or apples. In Minecraft the sapling chance is about one in twenty without
     * Fortune, and sticks and apples can also drop.
     */
    public static final Block OAK_LEAVES = register("oak_leaves", new Block(Properties.of().strength(0.2F).drops(() -> Items.OAK_SAPLING, 0, 1)));
    public static final Block OAK_SAPLING = register("oak_sapling", new Block(Properties.of().instabreak()));
    public static final Block WHEAT = register("wheat", new CropBlock(Properties.of().instabreak(), () -> Items.WHEAT_SEEDS, () -> Items.WHEAT));
    public static final Block CARROTS = register("carrots", new CropBlock(Properties.of().instabreak(), () -> Items.CARROT, () -> Items.CARROT));
    public static final Block POTATOES = register("potatoes", new CropBlock(Properties.of().instabreak(), () -> Items.POTATO, () -> Items.POTATO));
    public static final Block BEETROOTS = register("beetroots", new CropBlock(Properties.of().instabreak(), () -> Items.BEETROOT_SEEDS, () -> Items.BEETROOT));
    public static final Block NETHER_WART = register("nether_wart", new NetherWartBlock(Properties.of().instabreak()));
    public static final Block WATER = register("water", new LiquidBlock(Fluids.WATER, Properties.of().strength(100F)));
    public static final Block LAVA = register("lava", new LiquidBlock(Fluids.LAVA, Properties.of().strength(100F)));
    public static final Block CRAFTING_TABLE = register("crafting_table", new Block(Properties.of().strength(2.5F)));
    public static final Block CHEST = register("chest", new Block(Properties.of().strength(2.5F).blockEntity()));
    public static final Block BARREL = register("barrel", new Block(Properties.of().strength(2.5F).blockEntity()));
    public static final Block FURNACE = register("furnace", new Block(rock(3.5F).blockEntity()));
    public static final Block ENDER_CHEST = register("ender_chest", new Block(rock(22.5F).blockEntity().drops(() -> Items.OBSIDIAN, 8, 8)));
    public static final Block ENCHANTING_TABLE = register("enchanting_table", new Block(rock(5F).blockEntity()));
    public static final Block OBSIDIAN = register("obsidian", new Block(rock(50F)));
    public static final Block NETHERRACK = register("netherrack", new Block(rock(0.4F)));
    public static final Block END_STONE = register("end_stone", new Block(rock(3F)));
    public static final Block BRICKS = register("bricks", new Block(rock(2F)));
    public static final Block GLASS = register("glass", new Block(Properties.of().strength(0.3F).noLootTable()));
    public static final Block TORCH = register("torch", new Block(Properties.of().instabreak()));
    public static final Block LEVER = register("lever", new Block(Properties.of().strength(0.5F)));
    public static final Block COMMAND_BLOCK = register("command_block", new Block(Properties.of().strength(-1F).blockEntity().noLootTable()));
    public static final Block BARRIER = register("barrier", new Block(Properties.of().strength(-1F).noLootTable()));

    static {
        // The tags are bound in code once, when this class initialises, unlike Minecraft, which
        // loads block tags from data packs and can reload them.
        tag("mineable/pickaxe", STONE, GRANITE, DIORITE, ANDESITE, DEEPSLATE, COBBLESTONE, COAL_ORE, DEEPSLATE_COAL_ORE, COPPER_ORE,
                IRON_ORE, DEEPSLATE_IRON_ORE, GOLD_ORE, REDSTONE_ORE, LAPIS_ORE, DIAMOND_ORE, DEEPSLATE_DIAMOND_ORE, EMERALD_ORE,
                FURNACE, ENDER_CHEST, ENCHANTING_TABLE, OBSIDIAN, NETHERRACK, END_STONE, BRICKS);
        tag("mineable/axe", OAK_LOG, BIRCH_LOG, SPRUCE_LOG, STRIPPED_OAK_LOG, STRIPPED_BIRCH_LOG, STRIPPED_SPRUCE_LOG, OAK_PLANKS, CRAFTING_TABLE, CHEST, BARREL);
        tag("mineable/shovel", DIRT, GRASS_BLOCK, FARMLAND, DIRT_PATH, SAND, GRAVEL);
        tag("mineable/hoe", OAK_LEAVES, NETHER_WART);
        tag("needs_stone_tool", COPPER_ORE, IRON_ORE, DEEPSLATE_IRON_ORE, LAPIS_ORE);
        tag("needs_iron_tool", GOLD_ORE, REDSTONE_ORE, DIAMOND_ORE, DEEPSLATE_DIAMOND_ORE, EMERALD_ORE);
        tag("needs_diamond_tool", OBSIDIAN);
        tag("logs", OAK_LOG, BIRCH_LOG, SPRUCE_LOG, STRIPPED_OAK_LOG, STRIPPED_BIRCH_LOG, STRIPPED_SPRUCE_LOG);
        tag("planks", OAK_PLANKS);
        tag("leaves", OAK_LEAVES);
        tag("saplings", OAK_SAPLING);
        tag("crops", WHEAT, CARROTS, POTATOES, BEETROOTS);
        tag("base_stone_overworld", STONE, GRANITE, DIORITE, ANDESITE, DEEPSLATE);
        tag("base_stone_nether", NETHERRACK);
        tag("c:ores", COAL_ORE, DEEPSLATE_COAL_ORE, COPPER_ORE, IRON_ORE, DEEPSLATE_IRON_ORE, GOLD_ORE, REDSTONE_ORE, LAPIS_ORE,
                DIAMOND_ORE, DEEPSLATE_DIAMOND_ORE, EMERALD_ORE);
        tag("c:ores/coal", COAL_ORE, DEEPSLATE_COAL_ORE);
        tag("c:ores/copper", COPPER_ORE);
        tag("c:ores/iron", IRON_ORE, DEEPSLATE_IRON_ORE);
        tag("c:ores/gold", GOLD_ORE);
        tag("c:ores/redstone", REDSTONE_ORE);
        tag("c:ores/lapis", LAPIS_ORE);
        tag("c:ores/diamond", DIAMOND_ORE, DEEPSLATE_DIAMOND_ORE);
        tag("c:ores/emerald", EMERALD_ORE);
        tag("c:cobblestones/normal", COBBLESTONE);
        tag("c:chests", CHEST, ENDER_CHEST);
    }

    private Blocks() {}

    private static Properties rock(float hardness) { return Properties.of().strength(hardness).requiresCorrectToolForDrops(); }

    private static <T extends Block> T register(String name, T block) {
        return Registry.register(BuiltInRegistries.BLOCK, Identifier.withDefaultNamespace(name), block);
    }

    /** Binds a block tag ("name" in minecraft, or "ns:name"). */
    private static void tag(String name, Block... blocks) {
        BuiltInRegistries.BLOCK.addToTag(key(name), blocks);
    }

    public static TagKey<Block> key(String name) {
        return TagKey.create(Registries.BLOCK, name.contains(":") ? Identifier.parse(name) : Identifier.withDefaultNamespace(name));
    }

    /** Forces the vanilla blocks to exist. */
    public static void bootstrap() {}

}
