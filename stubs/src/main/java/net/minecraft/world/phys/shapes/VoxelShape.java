/* Stand-in for the host's VoxelShape: a plain replacement written from the mod's callers. */
package net.minecraft.world.phys.shapes;

public class VoxelShape {
}
