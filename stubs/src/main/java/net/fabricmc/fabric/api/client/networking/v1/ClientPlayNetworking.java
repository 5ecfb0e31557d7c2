/* Stand-in for the host's ClientPlayNetworking: a plain replacement written from the mod's callers. */
package net.fabricmc.fabric.api.client.networking.v1;

public class ClientPlayNetworking {
}
