/* Stand-in for the host's ARGB: a plain replacement written from the mod's callers. */
package net.minecraft.util;

public class ARGB {
}
