/* Stand-in for the host's Fluid: a plain replacement written from the mod's callers. */
package net.minecraft.world.level.material;

public class Fluid {
}
