/* Stand-in for the host's NetherWartBlock: a plain replacement written from the mod's callers. */
package net.minecraft.world.level.block;

public class NetherWartBlock {
}
