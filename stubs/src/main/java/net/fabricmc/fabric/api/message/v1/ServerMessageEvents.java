/* Stand-in for the host's ServerMessageEvents: a plain replacement written from the mod's callers. */
package net.fabricmc.fabric.api.message.v1;

public class ServerMessageEvents {
}
