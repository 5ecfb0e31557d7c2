/* Stand-in for the host's EntityHitResult: a plain replacement written from the mod's callers. */
package net.minecraft.world.phys;

public class EntityHitResult {
}
