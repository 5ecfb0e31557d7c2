/* Stand-in for NeoForge's ModList: the mod ids read from neoforge.mods.toml by the stand-in boot. */
package net.neoforged.fml;

import java.util.Set;

public final class ModList {
    private static ModList instance;
    private final Set<String> mods;

    private ModList(Set<String> mods) {
        this.mods = mods;
    }

    /** Called by the stand-in boot. */
    public static void start(Set<String> modIds) {
        instance = new ModList(Set.copyOf(modIds));
    }

    /** Null when NeoForge is not the running loader. */
    public static ModList get() {
        return instance;
    }

    public boolean isLoaded(String modId) {
        return mods.contains(modId);
    }
}
