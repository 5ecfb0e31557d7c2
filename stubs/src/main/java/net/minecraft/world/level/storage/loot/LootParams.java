/* Stand-in for the host (Minecraft): the context of one loot roll (level, luck and parameters), written from the mod's callers. */
package net.minecraft.world.level.storage.loot;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSet;

public class LootParams {
    private final Level level;
    private final Map<LootContextParam<?>, Object> params;
    private final float luck;

    private LootParams(Level level, Map<LootContextParam<?>, Object> params, float luck) {
        this.level = level;
        this.params = Map.copyOf(params);
        this.luck = luck;
    }

    public Level getLevel() { return level; }
    public float getLuck() { return luck; }

    public static class Builder {
        private final Level level;
        private final Map<LootContextParam<?>, Object> params = new HashMap<>();
        private float luck;

        public Builder(Level level) { this.level = level; }

        public <T> Builder withParameter(LootContextParam<T> key, T value) { params.put(key, value); return this; }
        public Builder withLuck(float luck) { this.luck = luck; return this; }

        /** Checks the set's required parameters are present. */
        public LootParams create(LootContextParamSet set) {
            // Only missing required parameters are checked here; Minecraft's builder also throws
            // for parameters that the set does not allow.
            for (LootContextParam<?> p : set.required()) {
                if (!params.containsKey(p)) throw new IllegalArgumentException("Missing required parameter " + p.name() + " for " + set.name());
            }
            return new LootParams(level, params, luck);
        }
    }
}
