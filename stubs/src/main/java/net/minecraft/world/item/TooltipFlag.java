/* Stand-in for the host (Minecraft): normal or advanced (F3+H) tooltips, written from the mod's callers. */
package net.minecraft.world.item;

public interface TooltipFlag {
    TooltipFlag NORMAL = () -> false;
    TooltipFlag ADVANCED = () -> true;

    boolean isAdvanced();
}
