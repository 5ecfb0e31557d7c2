/* Stand-in for the host's LootParams: a plain replacement written from the mod's callers. */
package net.minecraft.world.level.storage.loot;

public class LootParams {
}
