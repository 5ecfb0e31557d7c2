/* Stand-in for NeoForge's FMLEnvironment. */
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    private FMLEnvironment() {}

    /** The stand-in always runs its one client. */
    public static Dist getDist() { return Dist.CLIENT; }

    /** A development run is asked for with -Dneoforge.development=true. */
    public static boolean isProduction() { return !Boolean.getBoolean("neoforge.development"); }
}
