/* Stand-in for the host's Holder: a plain replacement written from the mod's callers. */
package net.minecraft.core;

public class Holder<A> {
}
