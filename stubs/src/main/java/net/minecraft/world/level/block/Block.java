/* Stand-in for the host's Block: a plain replacement written from the mod's callers. */
package net.minecraft.world.level.block;

public class Block {
}
