/* Stand-in for Fabric loader's ClientModInitializer ("client" entrypoint), written from the mod's callers. */
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
