/* Stand-in for the host's ServerLevel: a plain replacement written from the mod's callers. */
package net.minecraft.server.level;

public class ServerLevel {
}
