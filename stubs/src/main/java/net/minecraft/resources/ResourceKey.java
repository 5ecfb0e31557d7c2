/* Stand-in for the host's ResourceKey: a plain replacement written from the mod's callers. */
package net.minecraft.resources;

public class ResourceKey<A> {
}
