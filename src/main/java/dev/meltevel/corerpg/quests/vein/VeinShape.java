/*
 * Enumerates the chain shapes, each with a lowercase id used in its translation key; shaped()
 * separates the fixed patterns from the free-form search.
 */
package dev.meltevel.corerpg.quests.vein;

import net.minecraft.network.chat.Component;

public enum VeinShape {
    SHAPELESS("shapeless"),
    SMALL_TUNNEL("small_tunnel"),
    MINING_TUNNEL("mining_tunnel"),
    LARGE_TUNNEL("large_tunnel"),
    SMALL_SQUARE("small_square"),
    ESCAPE_TUNNEL("escape_tunnel");

    private final String name;

    VeinShape(String name) {
        this.name = name;
    }

    public String id() {
        return name;
    }

    public Component displayName() {
        return Component.translatable("corerpg_quests.vein.shape." + name);
    }

    public boolean shaped() {
        return this != SHAPELESS;
    }

    public static VeinShape byIndex(int index) {
        VeinShape[] values = values();
        // floorMod wraps any index into range, so -1 gives ESCAPE_TUNNEL and 6 gives SHAPELESS,
        // which lets callers cycle by stepping one either way.
        return values[Math.floorMod(index, values.length)];
    }
}
