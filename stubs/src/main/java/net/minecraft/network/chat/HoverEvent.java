/* Stand-in for the host's HoverEvent: a plain replacement written from the mod's callers. */
package net.minecraft.network.chat;

public class HoverEvent {
}
