/* Stand-in for Minecraft (written from the mod's callers): the server's shared services (only the name cache). */
package net.minecraft.server;

import net.minecraft.server.players.UserNameToIdCache;

public record Services(UserNameToIdCache nameToIdCache) {
}
