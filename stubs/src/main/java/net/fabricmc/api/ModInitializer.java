/* Stand-in for Fabric loader's ModInitializer ("main" entrypoint), written from the mod's callers. */
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
