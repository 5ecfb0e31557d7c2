/* Stand-in for the host's ServerTickEvents: a plain replacement written from the mod's callers. */
package net.fabricmc.fabric.api.event.lifecycle.v1;

public class ServerTickEvents {
}
