/* Stand-in for the host's LootContextParamSets: a plain replacement written from the mod's callers. */
package net.minecraft.world.level.storage.loot.parameters;

public class LootContextParamSets {
}
