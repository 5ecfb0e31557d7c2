/* Stand-in for the host's PayloadTypeRegistry: a plain replacement written from the mod's callers. */
package net.fabricmc.fabric.api.networking.v1;

public class PayloadTypeRegistry {
}
