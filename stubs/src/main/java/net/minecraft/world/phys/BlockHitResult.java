/* Stand-in for the host's BlockHitResult: a plain replacement written from the mod's callers. */
package net.minecraft.world.phys;

public class BlockHitResult {
}
