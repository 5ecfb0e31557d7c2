/* Stand-in for the host's NonNullList: a plain replacement written from the mod's callers. */
package net.minecraft.core;

public class NonNullList<A> {
}
