/* Stand-in for the host's AABB: a plain replacement written from the mod's callers. */
package net.minecraft.world.phys;

public class AABB {
}
