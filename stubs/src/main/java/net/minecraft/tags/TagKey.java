/* Stand-in for the host's TagKey: a plain replacement written from the mod's callers. */
package net.minecraft.tags;

public class TagKey<A> {
}
