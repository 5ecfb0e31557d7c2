/* Stand-in for the host's LootContextParams: a plain replacement written from the mod's callers. */
package net.minecraft.world.level.storage.loot.parameters;

public class LootContextParams {
}
