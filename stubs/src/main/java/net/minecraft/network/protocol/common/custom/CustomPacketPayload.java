/* Stand-in for the host's CustomPacketPayload: a plain replacement written from the mod's callers. */
package net.minecraft.network.protocol.common.custom;

public class CustomPacketPayload {
}
