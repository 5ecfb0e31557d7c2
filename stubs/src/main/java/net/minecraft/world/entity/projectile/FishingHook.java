/* Stand-in for the host's FishingHook: a plain replacement written from the mod's callers. */
package net.minecraft.world.entity.projectile;

public class FishingHook {
}
