/* Stand-in for the host (Minecraft): keys of some vanilla loot tables and their contents. */
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.storage.loot.LootTable.Entry;
import net.minecraft.world.level.storage.loot.LootTable.Pool;

public final class BuiltInLootTables {
    public static final ResourceKey<LootTable> SIMPLE_DUNGEON = key("chests/simple_dungeon");
    public static final ResourceKey<LootTable> ABANDONED_MINESHAFT = key("chests/abandoned_mineshaft");
    public static final ResourceKey<LootTable> BURIED_TREASURE = key("chests/buried_treasure");
    public static final ResourceKey<LootTable> VILLAGE_WEAPONSMITH = key("chests/village/village_weaponsmith");

    private BuiltInLootTables() {}

    private static ResourceKey<LootTable> key(String path) { return ResourceKey.create(Registries.LOOT_TABLE, Identifier.withDefaultNamespace(path)); }

    /** Registers these tables into a (dynamic) loot table registry. */
    public static void bootstrap(Registry<LootTable> r) {
        // Table contents are fixed and cut down here; the game loads these tables from data, with
        // more entries and with functions and conditions, such as enchanting and looting, that
        // this stub has no form for.
        Registry.register(r, SIMPLE_DUNGEON, new LootTable(List.of(
                new Pool(1, 3, List.of(new Entry(Items.SADDLE, 20, 1, 1), new Entry(Items.GOLDEN_APPLE, 15, 1, 1),
                        new Entry(Items.NAME_TAG, 20, 1, 1), new Entry(Items.BOOK, 10, 1, 1), new Entry(Items.IRON_INGOT, 10, 1, 4),
                        new Entry(Items.GOLD_INGOT, 5, 1, 4), new Entry(Items.DIAMOND, 2, 1, 1))),
                new Pool(1, 4, List.of(new Entry(Items.BREAD, 20, 1, 1), new Entry(Items.WHEAT, 20, 1, 4),
                        new Entry(Items.COAL, 15, 1, 4), new Entry(Items.REDSTONE, 15, 1, 4), new Entry(Items.BUCKET, 10, 1, 1))),
                new Pool(3, 3, List.of(new Entry(Items.BONE, 10, 1, 8), new Entry(Items.GUNPOWDER, 10, 1, 8),
                        new Entry(Items.ROTTEN_FLESH, 10, 1, 8), new Entry(Items.STRING, 10, 1, 8))))));
        Registry.register(r, ABANDONED_MINESHAFT, new LootTable(List.of(
                new Pool(2, 4, List.of(new Entry(Items.IRON_INGOT, 10, 1, 5), new Entry(Items.GOLD_INGOT, 5, 1, 3),
                        new Entry(Items.REDSTONE, 5, 4, 9), new Entry(Items.LAPIS_LAZULI, 5, 4, 9), new Entry(Items.DIAMOND, 3, 1, 2),
                        new Entry(Items.COAL, 10, 3, 8), new Entry(Items.BREAD, 15, 1, 3), new Entry(Items.TORCH, 15, 1, 16))))));
        Registry.register(r, BURIED_TREASURE, new LootTable(List.of(
                new Pool(1, 1, List.of(new Entry(Items.DIAMOND, 1, 1, 2))),
                new Pool(5, 8, List.of(new Entry(Items.IRON_INGOT, 20, 1, 4), new Entry(Items.GOLD_INGOT, 10, 1, 4),
                        new Entry(Items.EMERALD, 5, 4, 8), new Entry(Items.COOKED_COD, 5, 2, 4))))));
        Registry.register(r, VILLAGE_WEAPONSMITH, new LootTable(List.of(
                new Pool(3, 8, List.of(new Entry(Items.DIAMOND, 3, 1, 3), new Entry(Items.IRON_INGOT, 10, 1, 5),
                        new Entry(Items.BREAD, 15, 1, 3), new Entry(Items.APPLE, 15, 1, 3), new Entry(Items.IRON_PICKAXE, 5, 1, 1),
                        new Entry(Items.IRON_SWORD, 5, 1, 1), new Entry(Items.IRON_HELMET, 5, 1, 1))))));
        entity(r, "zombie", Items.ROTTEN_FLESH, 0, 2);
        entity(r, "husk", Items.ROTTEN_FLESH, 0, 2);
        entity(r, "drowned", Items.ROTTEN_FLESH, 0, 2);
        entity(r, "skeleton", Items.BONE, 0, 2, Items.ARROW, 0, 2);
        entity(r, "creeper", Items.GUNPOWDER, 0, 2);
        entity(r, "spider", Items.STRING, 0, 2);
        entity(r, "enderman", Items.ENDER_PEARL, 0, 1);
        entity(r, "witch", Items.REDSTONE, 0, 2);
        entity(r, "cow", Items.LEATHER, 0, 2, Items.BEEF, 1, 3);
        entity(r, "pig", Items.PORKCHOP, 1, 3);
        entity(r, "chicken", Items.FEATHER, 0, 2, Items.CHICKEN, 1, 1);
        entity(r, "iron_golem", Items.IRON_INGOT, 3, 5);
    }

    /** What a killed entity kind drops ("entities/<name>"): one pool per item, min..max of it (0 drops nothing). */
    private static void entity(Registry<LootTable> r, String name, Object... drops) {
        // Each drop is a plain count range; Minecraft's mob tables add looting bonuses and further
        // items, such as the iron golem's poppies.
        List<Pool> pools = new ArrayList<>();
        for (int i = 0; i < drops.length; i += 3) pools.add(new Pool(1, 1, List.of(new Entry((ItemLike) drops[i], 1, (int) drops[i + 1], (int) drops[i + 2]))));
        Registry.register(r, key("entities/" + name), new LootTable(pools));
    }
}
