/*
 * Carries optional registry access through property reads and writes, and builds the Gson
 * DynamicOps that codecs should use. It picks registry-aware ops only when registries were given,
 * and falls back to plain JSON ops otherwise.
 */
package dev.meltevel.corerpg.quests.schema;

import com.google.gson.JsonElement;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;

import net.minecraft.core.HolderLookup;
import net.minecraft.resources.RegistryOps;

import org.jetbrains.annotations.Nullable;

/**
 * Threaded through JSON (de)serialization so registry-dependent property types
 * (items) can reach the {@link HolderLookup.Provider}.
 */
public final class JsonCtx {

    @Nullable
    private final HolderLookup.Provider registries;

    /**
     * Built on the first ops() call and reused afterwards; registries is final, so the cached
     * choice never goes stale.
     */
    @Nullable
    private DynamicOps<JsonElement> ops;

    public JsonCtx(@Nullable HolderLookup.Provider registries) {
        this.registries = registries;
    }

    @Nullable
    public HolderLookup.Provider registries() {
        return registries;
    }

    /** Registry-aware ops when we have registries, otherwise plain JSON. */
    public DynamicOps<JsonElement> ops() {
        if (ops == null) {
            ops = registries == null ? JsonOps.INSTANCE : RegistryOps.create(JsonOps.INSTANCE, registries);
        }
        return ops;
    }
}
