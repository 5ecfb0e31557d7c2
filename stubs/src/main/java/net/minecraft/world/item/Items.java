/* Stand-in for the host (Minecraft): the vanilla items; they (and their item tags) register into
 * BuiltInRegistries.ITEM when this class initialises. Written from the mod's callers. */
package net.minecraft.world.item;

import java.util.Map;
import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;

/**
 * Creates each vanilla item as a static field, registering it under its vanilla name with its
 * block, food, durability, stack size, rarity or tool settings, then fills a few item tags in the
 * static block; calling bootstrap only triggers that class initialisation. Only a small part of
 * Minecraft's item list is defined, and many items carry fewer properties than the real ones.
 */
public final class Items {
    public static final Item AIR = register("air", p -> new BlockItem(Blocks.AIR, p), props());
    public static final Item STONE = block(Blocks.STONE);
    public static final Item GRANITE = block(Blocks.GRANITE);
    public static final Item DIORITE = block(Blocks.DIORITE);
    public static final Item ANDESITE = block(Blocks.ANDESITE);
    public static final Item DEEPSLATE = block(Blocks.DEEPSLATE);
    public static final Item COBBLESTONE = block(Blocks.COBBLESTONE);
    public static final Item BEDROCK = block(Blocks.BEDROCK);
    public static final Item DIRT = block(Blocks.DIRT);
    public static final Item GRASS_BLOCK = block(Blocks.GRASS_BLOCK);
    public static final Item FARMLAND = block(Blocks.FARMLAND);
    public static final Item DIRT_PATH = block(Blocks.DIRT_PATH);
    public static final Item SAND = block(Blocks.SAND);
    public static final Item GRAVEL = block(Blocks.GRAVEL);
    public static final Item COAL_ORE = block(Blocks.COAL_ORE);
    public static final Item DEEPSLATE_COAL_ORE = block(Blocks.DEEPSLATE_COAL_ORE);
    public static final Item COPPER_ORE = block(Blocks.COPPER_ORE);
    public static final Item IRON_ORE = block(Blocks.IRON_ORE);
    public static final Item DEEPSLATE_IRON_ORE = block(Blocks.DEEPSLATE_IRON_ORE);
    public static final Item GOLD_ORE = block(Blocks.GOLD_ORE);
    public static final Item REDSTONE_ORE = block(Blocks.REDSTONE_ORE);
    public static final Item LAPIS_ORE = block(Blocks.LAPIS_ORE);
    public static final Item DIAMOND_ORE = block(Blocks.DIAMOND_ORE);
    public static final Item DEEPSLATE_DIAMOND_ORE = block(Blocks.DEEPSLATE_DIAMOND_ORE);
    public static final Item EMERALD_ORE = block(Blocks.EMERALD_ORE);
    public static final Item OAK_LOG = block(Blocks.OAK_LOG);
    public static final Item BIRCH_LOG = block(Blocks.BIRCH_LOG);
    public static final Item SPRUCE_LOG = block(Blocks.SPRUCE_LOG);
    public static final Item STRIPPED_OAK_LOG = block(Blocks.STRIPPED_OAK_LOG);
    public static final Item STRIPPED_BIRCH_LOG = block(Blocks.STRIPPED_BIRCH_LOG);
    public static final Item STRIPPED_SPRUCE_LOG = block(Blocks.STRIPPED_SPRUCE_LOG);
    public static final Item OAK_PLANKS = block(Blocks.OAK_PLANKS);
    public static final Item OAK_LEAVES = block(Blocks.OAK_LEAVES);
    public static final Item OAK_SAPLING = block(Blocks.OAK_SAPLING);
    public static final Item CRAFTING_TABLE = block(Blocks.CRAFTING_TABLE);
    public static final Item CHEST = block(Blocks.CHEST);
    public static final Item BARREL = block(Blocks.BARREL);
    public static final Item FURNACE = block(Blocks.FURNACE);
    public static final Item ENDER_CHEST = block(Blocks.ENDER_CHEST);
    public static final Item ENCHANTING_TABLE = block(Blocks.ENCHANTING_TABLE);
    public static final Item OBSIDIAN = block(Blocks.OBSIDIAN);
    public static final Item NETHERRACK = block(Blocks.NETHERRACK);
    public static final Item END_STONE = block(Blocks.END_STONE);
    public static final Item BRICKS = block(Blocks.BRICKS);
    public static final Item GLASS = block(Blocks.GLASS);
    public static final Item TORCH = block(Blocks.TORCH);
    public static final Item LEVER = block(Blocks.LEVER);
    public static final Item COMMAND_BLOCK = block(Blocks.COMMAND_BLOCK, props().rarity(Rarity.EPIC));
    public static final Item BARRIER = block(Blocks.BARRIER, props().rarity(Rarity.EPIC));
    public static final Item WHEAT_SEEDS = register("wheat_seeds", p -> new BlockItem(Blocks.WHEAT, p), props());
    public static final Item BEETROOT_SEEDS = register("beetroot_seeds", p -> new BlockItem(Blocks.BEETROOTS, p), props());
    public static final Item CARROT = register("carrot", p -> new BlockItem(Blocks.CARROTS, p), props().food(food(3, 0.6F)));
    public static final Item POTATO = register("potato", p -> new BlockItem(Blocks.POTATOES, p), props().food(food(1, 0.3F)));
    public static final Item NETHER_WART = block(Blocks.NETHER_WART);
    public static final Item STICK = item("stick");
    public static final Item COAL = item("coal");
    public static final Item RAW_IRON = item("raw_iron");
    public static final Item RAW_GOLD = item("raw_gold");
    public static final Item RAW_COPPER = item("raw_copper");
    public static final Item IRON_INGOT = item("iron_ingot");
    public static final Item GOLD_INGOT = item("gold_ingot");
    public static final Item COPPER_INGOT = item("copper_ingot");
    public static final Item DIAMOND = item("diamond");
    public static final Item EMERALD = item("emerald");
    public static final Item REDSTONE = item("redstone");
    public static final Item LAPIS_LAZULI = item("lapis_lazuli");
    public static final Item NETHERITE_INGOT = item("netherite_ingot");
    public static final Item STRING = item("string");
    public static final Item LEATHER = item("leather");
    public static final Item FEATHER = item("feather");
    public static final Item GUNPOWDER = item("gunpowder");
    public static final Item BONE = item("bone");
    public static final Item ARROW = item("arrow");
    public static final Item WHEAT = item("wheat");
    public static final Item PAPER = item("paper");
    public static final Item BOOK = item("book");
    public static final Item MAP = item("map");
    public static final Item FILLED_MAP = item("filled_map");
    public static final Item COMPASS = item("compass");
    public static final Item EGG = item("egg", props().stacksTo(16));
    public static final Item ENDER_PEARL = item("ender_pearl", props().stacksTo(16));
    public static final Item WRITABLE_BOOK = item("writable_book", props().stacksTo(1));
    public static final Item ENCHANTED_BOOK = item("enchanted_book", props().stacksTo(1).rarity(Rarity.UNCOMMON));
    public static final Item KNOWLEDGE_BOOK = item("knowledge_book", props().stacksTo(1).rarity(Rarity.EPIC));
    public static final Item SPYGLASS = item("spyglass", props().stacksTo(1));
    public static final Item CHEST_MINECART = item("chest_minecart", props().stacksTo(1));
    public static final Item SADDLE = item("saddle", props().stacksTo(1));
    public static final Item NAME_TAG = item("name_tag", props().rarity(Rarity.UNCOMMON));
    public static final Item EXPERIENCE_BOTTLE = item("experience_bottle", props().rarity(Rarity.UNCOMMON));
    public static final Item BUCKET = register("bucket", p -> new BucketItem(Fluids.EMPTY, p), props().stacksTo(16));
    public static final Item WATER_BUCKET = register("water_bucket", p -> new BucketItem(Fluids.WATER, p), props().stacksTo(1));
    public static final Item LAVA_BUCKET = register("lava_bucket", p -> new BucketItem(Fluids.LAVA, p), props().stacksTo(1));
    public static final Item MILK_BUCKET = item("milk_bucket", props().stacksTo(1));
    /**
     * Fishing rod, bow and shield are plain items with durability here, not Minecraft's
     * FishingRodItem, BowItem and ShieldItem classes, so they have none of their use behaviour.
     */
    public static final Item FISHING_ROD = item("fishing_rod", props().durability(64));
    public static final Item BOW = item("bow", props().durability(384));
    public static final Item SHIELD = item("shield", props().durability(336));
    public static final Item APPLE = item("apple", props().food(food(4, 0.3F)));
    public static final Item BREAD = item("bread", props().food(food(5, 0.6F)));
    public static final Item BEEF = item("beef", props().food(food(3, 0.3F)));
    public static final Item COOKED_BEEF = item("cooked_beef", props().food(food(8, 0.8F)));
    public static final Item PORKCHOP = item("porkchop", props().food(food(3, 0.3F)));
    public static final Item COOKED_PORKCHOP = item("cooked_porkchop", props().food(food(8, 0.8F)));
    public static final Item CHICKEN = item("chicken", props().food(food(2, 0.3F)));
    public static final Item COOKED_CHICKEN = item("cooked_chicken", props().food(food(6, 0.6F)));
    public static final Item BAKED_POTATO = item("baked_potato", props().food(food(5, 0.6F)));
    public static final Item BEETROOT = item("beetroot", props().food(food(1, 0.6F)));
    public static final Item COD = item("cod", props().food(food(2, 0.1F)));
    public static final Item COOKED_COD = item("cooked_cod", props().food(food(5, 0.6F)));
    public static final Item SALMON = item("salmon", props().food(food(2, 0.1F)));
    public static final Item COOKED_SALMON = item("cooked_salmon", props().food(food(6, 0.8F)));
    /**
     * Only food values are set; in Minecraft rotten flesh can also give the hunger effect.
     */
    public static final Item ROTTEN_FLESH = item("rotten_flesh", props().food(food(4, 0.1F)));
    /**
     * Only food values are set; Minecraft's golden apple also grants regeneration and absorption
     * when eaten.
     */
    public static final Item GOLDEN_APPLE = item("golden_apple", props().rarity(Rarity.RARE).food(new FoodProperties.Builder().nutrition(4).saturationModifier(1.2F).alwaysEdible().build()));
    /**
     * Swords carry only durability here, with no attack damage or attack speed attributes as
     * Minecraft's swords have.
     */
    public static final Item WOODEN_SWORD = item("wooden_sword", props().durability(59));
    /**
     * Tools are plain items given a mineable tag, a tier number and a map of blocks they convert;
     * Minecraft uses its own tool component and the AxeItem, ShovelItem and HoeItem classes for
     * stripping, path-making and tilling.
     */
    public static final Item WOODEN_PICKAXE = item("wooden_pickaxe", props().durability(59).tool(pickaxe(0)));
    public static final Item WOODEN_AXE = item("wooden_axe", props().durability(59).tool(axe(0)));
    public static final Item WOODEN_SHOVEL = item("wooden_shovel", props().durability(59).tool(shovel(0)));
    public static final Item WOODEN_HOE = item("wooden_hoe", props().durability(59).tool(hoe(0)));
    public static final Item STONE_SWORD = item("stone_sword", props().durability(131));
    public static final Item STONE_PICKAXE = item("stone_pickaxe", props().durability(131).tool(pickaxe(1)));
    public static final Item STONE_AXE = item("stone_axe", props().durability(131).tool(axe(1)));
    public static final Item STONE_SHOVEL = item("stone_shovel", props().durability(131).tool(shovel(1)));
    public static final Item STONE_HOE = item("stone_hoe", props().durability(131).tool(hoe(1)));
    public static final Item IRON_SWORD = item("iron_sword", props().durability(250));
    public static final Item IRON_PICKAXE = item("iron_pickaxe", props().durability(250).tool(pickaxe(2)));
    public static final Item IRON_AXE = item("iron_axe", props().durability(250).tool(axe(2)));
    public static final Item IRON_SHOVEL = item("iron_shovel", props().durability(250).tool(shovel(2)));
    public static final Item IRON_HOE = item("iron_hoe", props().durability(250).tool(hoe(2)));
    public static final Item GOLDEN_SWORD = item("golden_sword", props().durability(32));
    public static final Item GOLDEN_PICKAXE = item("golden_pickaxe", props().durability(32).tool(pickaxe(0)));
    public static final Item GOLDEN_AXE = item("golden_axe", props().durability(32).tool(axe(0)));
    public static final Item GOLDEN_SHOVEL = item("golden_shovel", props().durability(32).tool(shovel(0)));
    public static final Item GOLDEN_HOE = item("golden_hoe", props().durability(32).tool(hoe(0)));
    public static final Item DIAMOND_SWORD = item("diamond_sword", props().durability(1561));
    public static final Item DIAMOND_PICKAXE = item("diamond_pickaxe", props().durability(1561).tool(pickaxe(3)));
    public static final Item DIAMOND_AXE = item("diamond_axe", props().durability(1561).tool(axe(3)));
    public static final Item DIAMOND_SHOVEL = item("diamond_shovel", props().durability(1561).tool(shovel(3)));
    public static final Item DIAMOND_HOE = item("diamond_hoe", props().durability(1561).tool(hoe(3)));
    public static final Item NETHERITE_SWORD = item("netherite_sword", props().durability(2031));
    public static final Item NETHERITE_PICKAXE = item("netherite_pickaxe", props().durability(2031).tool(pickaxe(4)));
    public static final Item NETHERITE_AXE = item("netherite_axe", props().durability(2031).tool(axe(4)));
    public static final Item NETHERITE_SHOVEL = item("netherite_shovel", props().durability(2031).tool(shovel(4)));
    public static final Item NETHERITE_HOE = item("netherite_hoe", props().durability(2031).tool(hoe(4)));
    /**
     * Armour pieces carry only durability: no armour points, toughness or equipment slot as in
     * Minecraft.
     */
    public static final Item LEATHER_HELMET = item("leather_helmet", props().durability(55));
    public static final Item LEATHER_CHESTPLATE = item("leather_chestplate", props().durability(80));
    public static final Item LEATHER_LEGGINGS = item("leather_leggings", props().durability(75));
    public static final Item LEATHER_BOOTS = item("leather_boots", props().durability(65));
    public static final Item IRON_HELMET = item("iron_helmet", props().durability(165));
    public static final Item IRON_CHESTPLATE = item("iron_chestplate", props().durability(240));
    public static final Item IRON_LEGGINGS = item("iron_leggings", props().durability(225));
    public static final Item IRON_BOOTS = item("iron_boots", props().durability(195));
    public static final Item GOLDEN_HELMET = item("golden_helmet", props().durability(77));
    public static final Item GOLDEN_CHESTPLATE = item("golden_chestplate", props().durability(112));
    public static final Item GOLDEN_LEGGINGS = item("golden_leggings", props().durability(105));
    public static final Item GOLDEN_BOOTS = item("golden_boots", props().durability(91));
    public static final Item DIAMOND_HELMET = item("diamond_helmet", props().durability(363));
    public static final Item DIAMOND_CHESTPLATE = item("diamond_chestplate", props().durability(528));
    public static final Item DIAMOND_LEGGINGS = item("diamond_leggings", props().durability(495));
    public static final Item DIAMOND_BOOTS = item("diamond_boots", props().durability(429));
    public static final Item ZOMBIE_SPAWN_EGG = register("zombie_spawn_egg", p -> new SpawnEggItem(EntityType.ZOMBIE, p), props());
    public static final Item HUSK_SPAWN_EGG = register("husk_spawn_egg", p -> new SpawnEggItem(EntityType.HUSK, p), props());
    public static final Item DROWNED_SPAWN_EGG = register("drowned_spawn_egg", p -> new SpawnEggItem(EntityType.DROWNED, p), props());
    public static final Item SKELETON_SPAWN_EGG = register("skeleton_spawn_egg", p -> new SpawnEggItem(EntityType.SKELETON, p), props());
    public static final Item CREEPER_SPAWN_EGG = register("creeper_spawn_egg", p -> new SpawnEggItem(EntityType.CREEPER, p), props());
    public static final Item SPIDER_SPAWN_EGG = register("spider_spawn_egg", p -> new SpawnEggItem(EntityType.SPIDER, p), props());
    public static final Item ENDERMAN_SPAWN_EGG = register("enderman_spawn_egg", p -> new SpawnEggItem(EntityType.ENDERMAN, p), props());
    public static final Item WITCH_SPAWN_EGG = register("witch_spawn_egg", p -> new SpawnEggItem(EntityType.WITCH, p), props());
    public static final Item SLIME_SPAWN_EGG = register("slime_spawn_egg", p -> new SpawnEggItem(EntityType.SLIME, p), props());
    public static final Item BLAZE_SPAWN_EGG = register("blaze_spawn_egg", p -> new SpawnEggItem(EntityType.BLAZE, p), props());
    public static final Item COW_SPAWN_EGG = register("cow_spawn_egg", p -> new SpawnEggItem(EntityType.COW, p), props());
    public static final Item PIG_SPAWN_EGG = register("pig_spawn_egg", p -> new SpawnEggItem(EntityType.PIG, p), props());
    public static final Item SHEEP_SPAWN_EGG = register("sheep_spawn_egg", p -> new SpawnEggItem(EntityType.SHEEP, p), props());
    public static final Item CHICKEN_SPAWN_EGG = register("chicken_spawn_egg", p -> new SpawnEggItem(EntityType.CHICKEN, p), props());
    public static final Item WOLF_SPAWN_EGG = register("wolf_spawn_egg", p -> new SpawnEggItem(EntityType.WOLF, p), props());
    public static final Item CAT_SPAWN_EGG = register("cat_spawn_egg", p -> new SpawnEggItem(EntityType.CAT, p), props());
    public static final Item HORSE_SPAWN_EGG = register("horse_spawn_egg", p -> new SpawnEggItem(EntityType.HORSE, p), props());
    public static final Item IRON_GOLEM_SPAWN_EGG = register("iron_golem_spawn_egg", p -> new SpawnEggItem(EntityType.IRON_GOLEM, p), props());
    public static final Item VILLAGER_SPAWN_EGG = register("villager_spawn_egg", p -> new SpawnEggItem(EntityType.VILLAGER, p), props());
    public static final Item WANDERING_TRADER_SPAWN_EGG = register("wandering_trader_spawn_egg", p -> new SpawnEggItem(EntityType.WANDERING_TRADER, p), props());

    static {
        // Tags are fixed in code with a few members each, while Minecraft loads item tags from
        // data packs; for example logs here hold only oak, birch and spruce entries and planks
        // only oak.
        tag(ItemTags.AXES, WOODEN_AXE, STONE_AXE, IRON_AXE, GOLDEN_AXE, DIAMOND_AXE, NETHERITE_AXE);
        tag(ItemTags.SHOVELS, WOODEN_SHOVEL, STONE_SHOVEL, IRON_SHOVEL, GOLDEN_SHOVEL, DIAMOND_SHOVEL, NETHERITE_SHOVEL);
        tag(ItemTags.HOES, WOODEN_HOE, STONE_HOE, IRON_HOE, GOLDEN_HOE, DIAMOND_HOE, NETHERITE_HOE);
        tag(key("pickaxes"), WOODEN_PICKAXE, STONE_PICKAXE, IRON_PICKAXE, GOLDEN_PICKAXE, DIAMOND_PICKAXE, NETHERITE_PICKAXE);
        tag(key("swords"), WOODEN_SWORD, STONE_SWORD, IRON_SWORD, GOLDEN_SWORD, DIAMOND_SWORD, NETHERITE_SWORD);
        tag(key("logs"), OAK_LOG, BIRCH_LOG, SPRUCE_LOG, STRIPPED_OAK_LOG, STRIPPED_BIRCH_LOG, STRIPPED_SPRUCE_LOG);
        tag(key("planks"), OAK_PLANKS);
        tag(key("fishes"), COD, SALMON, COOKED_COD, COOKED_SALMON);
        // In the real game these c: convention tags are filled from data; here only the listed
        // vanilla items are members.
        tag(key("c:ores"), COAL_ORE, DEEPSLATE_COAL_ORE, COPPER_ORE, IRON_ORE, DEEPSLATE_IRON_ORE, GOLD_ORE, REDSTONE_ORE, LAPIS_ORE,
                DIAMOND_ORE, DEEPSLATE_DIAMOND_ORE, EMERALD_ORE);
        tag(key("c:ingots"), IRON_INGOT, GOLD_INGOT, COPPER_INGOT, NETHERITE_INGOT);
        tag(key("c:gems"), DIAMOND, EMERALD, LAPIS_LAZULI);
    }

    private Items() {}

    /** Forces the vanilla items to exist. */
    public static void bootstrap() {}

    private static Item.Properties props() { return new Item.Properties(); }

    private static FoodProperties food(int nutrition, float saturationModifier) {
        return new FoodProperties.Builder().nutrition(nutrition).saturationModifier(saturationModifier).build();
    }

    private static Item.Tool pickaxe(int tier) { return new Item.Tool(Blocks.key("mineable/pickaxe"), tier, Map.of()); }
    private static Item.Tool axe(int tier) {
        return new Item.Tool(Blocks.key("mineable/axe"), tier, Map.of(Blocks.OAK_LOG, Blocks.STRIPPED_OAK_LOG,
                Blocks.BIRCH_LOG, Blocks.STRIPPED_BIRCH_LOG, Blocks.SPRUCE_LOG, Blocks.STRIPPED_SPRUCE_LOG));
    }
    private static Item.Tool shovel(int tier) { return new Item.Tool(Blocks.key("mineable/shovel"), tier, Map.of(Blocks.GRASS_BLOCK, Blocks.DIRT_PATH)); }
    private static Item.Tool hoe(int tier) {
        return new Item.Tool(Blocks.key("mineable/hoe"), tier, Map.of(Blocks.DIRT, Blocks.FARMLAND, Blocks.GRASS_BLOCK, Blocks.FARMLAND));
    }

    private static Item item(String name) { return item(name, props()); }
    private static Item item(String name, Item.Properties p) { return register(name, Item::new, p); }
    private static Item block(Block block) { return block(block, props()); }
    private static Item block(Block block, Item.Properties p) {
        return register(BuiltInRegistries.BLOCK.getKey(block).getPath(), q -> new BlockItem(block, q), p);
    }

    private static <T extends Item> T register(String name, Function<Item.Properties, T> factory, Item.Properties p) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Identifier.withDefaultNamespace(name));
        return Registry.register(BuiltInRegistries.ITEM, key, factory.apply(p.setId(key)));
    }

    private static TagKey<Item> key(String name) {
        return TagKey.create(Registries.ITEM, name.contains(":") ? Identifier.parse(name) : Identifier.withDefaultNamespace(name));
    }

    private static void tag(TagKey<Item> tag, Item... items) { BuiltInRegistries.ITEM.addToTag(tag, items); }
}
