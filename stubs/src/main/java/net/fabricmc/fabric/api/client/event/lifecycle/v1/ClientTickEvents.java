/* Stand-in for the host's ClientTickEvents: a plain replacement written from the mod's callers. */
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

public class ClientTickEvents {
}
