/* Stand-in for the host's Direction: a plain replacement written from the mod's callers. */
package net.minecraft.core;

public class Direction {
}
