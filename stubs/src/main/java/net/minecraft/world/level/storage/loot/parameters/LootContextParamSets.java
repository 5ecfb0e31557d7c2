/* Stand-in for the host (Minecraft): the kinds of loot rolls, written from the mod's callers. */
package net.minecraft.world.level.storage.loot.parameters;

import java.util.Set;

public final class LootContextParamSets {
    public static final LootContextParamSet EMPTY = new LootContextParamSet("empty", Set.of());
    public static final LootContextParamSet CHEST = new LootContextParamSet("chest", Set.of(LootContextParams.ORIGIN));
    public static final LootContextParamSet GIFT = new LootContextParamSet("gift", Set.of(LootContextParams.ORIGIN, LootContextParams.THIS_ENTITY));

    private LootContextParamSets() {}
}
