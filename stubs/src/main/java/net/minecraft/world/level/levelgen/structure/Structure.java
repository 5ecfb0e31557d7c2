/* Stand-in for the host's Structure: a plain replacement written from the mod's callers. */
package net.minecraft.world.level.levelgen.structure;

public class Structure {
}
