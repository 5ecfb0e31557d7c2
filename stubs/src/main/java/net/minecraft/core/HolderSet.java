/* Stand-in for the host's HolderSet: a plain replacement written from the mod's callers. */
package net.minecraft.core;

public class HolderSet {
}
