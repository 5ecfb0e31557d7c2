/* Stand-in for the host's StreamCodec: a plain replacement written from the mod's callers. */
package net.minecraft.network.codec;

public class StreamCodec<A, B> {
}
