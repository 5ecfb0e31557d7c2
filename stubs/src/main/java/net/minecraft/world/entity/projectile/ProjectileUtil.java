/* Stand-in for the host's ProjectileUtil: a plain replacement written from the mod's callers. */
package net.minecraft.world.entity.projectile;

public class ProjectileUtil {
}
