/* Stand-in for the host's CreativeModeTab: a plain replacement written from the mod's callers. */
package net.minecraft.world.item;

public class CreativeModeTab {
}
