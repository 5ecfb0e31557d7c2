/* Stand-in for the host (Minecraft): which loot context parameters a kind of loot roll must have. */
package net.minecraft.world.level.storage.loot.parameters;

import java.util.Set;

public record LootContextParamSet(String name, Set<LootContextParam<?>> required) {
}
