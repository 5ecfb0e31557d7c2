/* Stand-in for the host's Vec3: a plain replacement written from the mod's callers. */
package net.minecraft.world.phys;

public class Vec3 {
}
