/* Stand-in for the host's Util: a plain replacement written from the mod's callers. */
package net.minecraft.util;

public class Util {
}
