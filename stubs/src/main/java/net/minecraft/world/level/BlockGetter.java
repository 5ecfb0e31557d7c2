/* Stand-in for the host's BlockGetter: a plain replacement written from the mod's callers. */
package net.minecraft.world.level;

public class BlockGetter {
}
