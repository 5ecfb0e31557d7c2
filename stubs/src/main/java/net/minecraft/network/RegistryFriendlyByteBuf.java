/* Stand-in for the host's RegistryFriendlyByteBuf: a plain replacement written from the mod's callers. */
package net.minecraft.network;

public class RegistryFriendlyByteBuf {
}
