/* Stand-in for the host's ServerChatEvent: a plain replacement written from the mod's callers. */
package net.neoforged.neoforge.event;

public class ServerChatEvent {
}
