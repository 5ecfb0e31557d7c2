/* Stand-in for the host's ServerPlayerGameMode: a plain replacement written from the mod's callers. */
package net.minecraft.server.level;

public class ServerPlayerGameMode {
}
