/* Stand-in for the host's ServerStartingEvent: a plain replacement written from the mod's callers. */
package net.neoforged.neoforge.event.server;

public class ServerStartingEvent {
}
