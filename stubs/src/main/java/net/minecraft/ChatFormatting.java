/* Stand-in for the host's ChatFormatting: a plain replacement written from the mod's callers. */
package net.minecraft;

public class ChatFormatting {
}
