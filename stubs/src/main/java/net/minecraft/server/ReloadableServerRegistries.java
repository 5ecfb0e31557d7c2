/* Stand-in for Minecraft (written from the mod's callers): the data-pack registries that can be reloaded (loot tables). */
package net.minecraft.server;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraft.world.level.storage.loot.LootTable;

public final class ReloadableServerRegistries {
    private ReloadableServerRegistries() {
    }

    public static class Holder {
        private final Registry<LootTable> lootTables = new Registry<>(Registries.LOOT_TABLE);
        private final RegistryAccess lookup = new RegistryAccess(lootTables);

        /** Starts with the vanilla loot tables. */
        public Holder() {
            BuiltInLootTables.bootstrap(lootTables);
        }

        public HolderLookup.Provider lookup() { return lookup; }

        /** The loot-table registry, for adding tables. */
        public Registry<LootTable> lootTables() { return lootTables; }

        /** The table with this key, or LootTable.EMPTY. */
        public LootTable getLootTable(ResourceKey<LootTable> key) {
            LootTable table = lootTables.getValue(key);
            return table == null ? LootTable.EMPTY : table;
        }
    }
}
