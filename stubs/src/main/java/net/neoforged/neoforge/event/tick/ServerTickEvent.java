/* Stand-in for the host's ServerTickEvent: a plain replacement written from the mod's callers. */
package net.neoforged.neoforge.event.tick;

public class ServerTickEvent {
}
