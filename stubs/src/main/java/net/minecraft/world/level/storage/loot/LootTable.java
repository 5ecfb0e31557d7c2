/* Stand-in for the host (Minecraft): a loot table: pools, each rolled some times, picking weighted entries. */
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public class LootTable {
    public static final LootTable EMPTY = new LootTable(List.of());

    /** An item with a weight (plus this much per luck point) and a count range. */
    public record Entry(ItemLike item, int weight, int quality, int min, int max) {
        public Entry(ItemLike item, int weight, int min, int max) { this(item, weight, 0, min, max); }
    }

    public record Pool(int minRolls, int maxRolls, List<Entry> entries) {}

    private final List<Pool> pools;

    public LootTable(List<Pool> pools) { this.pools = List.copyOf(pools); }

    public List<Pool> pools() { return pools; }

    public List<ItemStack> getRandomItems(LootParams params) {
        RandomSource random = params.getLevel().getRandom();
        List<ItemStack> out = new ArrayList<>();
        for (Pool pool : pools) {
            // Rolls are drawn evenly from minRolls to maxRolls; Minecraft's pools also add bonus
            // rolls scaled by luck, which Pool here has no field for.
            int rolls = pool.minRolls() + (pool.maxRolls() > pool.minRolls() ? random.nextInt(pool.maxRolls() - pool.minRolls() + 1) : 0);
            for (int r = 0; r < rolls; r++) {
                Entry e = pick(pool.entries(), params.getLuck(), random);
                if (e == null) continue;
                int n = e.min() + (e.max() > e.min() ? random.nextInt(e.max() - e.min() + 1) : 0);
                if (n > 0) out.add(new ItemStack(e.item(), n));
            }
        }
        return out;
    }

    private static Entry pick(List<Entry> entries, float luck, RandomSource random) {
        int total = 0;
        for (Entry e : entries) total += weight(e, luck);
        if (total <= 0) return null;
        int k = random.nextInt(total);
        for (Entry e : entries) {
            k -= weight(e, luck);
            if (k < 0) return e;
        }
        return null;
    }

    private static int weight(Entry e, float luck) { return Math.max(0, (int) Math.floor(e.weight() + e.quality() * luck)); }
}
