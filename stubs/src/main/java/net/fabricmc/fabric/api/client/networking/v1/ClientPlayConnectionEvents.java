/* Stand-in for the host's ClientPlayConnectionEvents: a plain replacement written from the mod's callers. */
package net.fabricmc.fabric.api.client.networking.v1;

public class ClientPlayConnectionEvents {
}
