/* Stand-in for the host's ItemLike: a plain replacement written from the mod's callers. */
package net.minecraft.world.level;

public class ItemLike {
}
