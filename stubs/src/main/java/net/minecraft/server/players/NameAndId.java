/* Stand-in for the host's NameAndId: a plain replacement written from the mod's callers. */
package net.minecraft.server.players;

public class NameAndId {
}
