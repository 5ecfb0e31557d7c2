/* Stand-in for the host's ByteBufCodecs: a plain replacement written from the mod's callers. */
package net.minecraft.network.codec;

public class ByteBufCodecs {
}
