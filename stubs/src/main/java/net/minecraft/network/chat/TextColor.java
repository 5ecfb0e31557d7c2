/* Stand-in for the host's TextColor: a plain replacement written from the mod's callers. */
package net.minecraft.network.chat;

public class TextColor {
}
