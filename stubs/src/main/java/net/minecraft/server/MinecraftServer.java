/* Stand-in for the host's MinecraftServer: a plain replacement written from the mod's callers. */
package net.minecraft.server;

public class MinecraftServer {
}
