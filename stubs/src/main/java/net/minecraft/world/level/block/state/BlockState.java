/* Stand-in for the host's BlockState: a plain replacement written from the mod's callers. */
package net.minecraft.world.level.block.state;

public class BlockState {
}
