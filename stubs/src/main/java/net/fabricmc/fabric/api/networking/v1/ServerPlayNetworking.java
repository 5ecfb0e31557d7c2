/* Stand-in for the host's ServerPlayNetworking: a plain replacement written from the mod's callers. */
package net.fabricmc.fabric.api.networking.v1;

public class ServerPlayNetworking {
}
