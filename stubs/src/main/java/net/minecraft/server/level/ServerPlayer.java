/* Stand-in for the host's ServerPlayer: a plain replacement written from the mod's callers. */
package net.minecraft.server.level;

public class ServerPlayer {
}
