/* Stand-in for the host's KeyMapping: a plain replacement written from the mod's callers. */
package net.minecraft.client;

public class KeyMapping {
}
