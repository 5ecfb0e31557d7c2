/* Stand-in for Fabric loader's FabricLoader: the loaded mods and the game folders, set up by the stand-in boot. */
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.Set;

import net.fabricmc.api.EnvType;

public final class FabricLoader {
    private static FabricLoader instance;
    private final Set<String> mods;

    private FabricLoader(Set<String> mods) {
        this.mods = mods;
    }

    /** Called by the stand-in boot with the ids from every fabric.mod.json. */
    public static void start(Set<String> modIds) {
        instance = new FabricLoader(Set.copyOf(modIds));
    }

    public static FabricLoader getInstance() {
        if (instance == null) throw new IllegalStateException("Fabric loader is not running");
        return instance;
    }

    public boolean isModLoaded(String id) { return mods.contains(id); }
    public boolean isDevelopmentEnvironment() { return Boolean.getBoolean("fabric.development"); }
    public EnvType getEnvironmentType() { return EnvType.CLIENT; }  // the stand-in always runs its one client
    public Path getGameDir() { return Path.of("").toAbsolutePath(); }
    public Path getConfigDir() { return getGameDir().resolve("config"); }
}
