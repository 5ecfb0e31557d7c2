/* Stand-in for the host's KeyMappingHelper: a plain replacement written from the mod's callers. */
package net.fabricmc.fabric.api.client.keymapping.v1;

public class KeyMappingHelper {
}
