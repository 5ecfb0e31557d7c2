/* Stand-in for the host's TooltipDisplay: a plain replacement written from the mod's callers. */
package net.minecraft.world.item.component;

public class TooltipDisplay {
}
