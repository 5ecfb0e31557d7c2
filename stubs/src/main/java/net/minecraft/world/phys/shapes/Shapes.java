/* Stand-in for the host's Shapes: a plain replacement written from the mod's callers. */
package net.minecraft.world.phys.shapes;

public class Shapes {
}
