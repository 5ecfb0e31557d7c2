/* Stand-in for the host (Minecraft): a typed key for a loot context value. */
package net.minecraft.world.level.storage.loot.parameters;

public record LootContextParam<T>(String name) {
}
