/* Stand-in for the host's Registry: a plain replacement written from the mod's callers. */
package net.minecraft.core;

public class Registry<A> {
}
