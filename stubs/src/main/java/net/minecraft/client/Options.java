/* Stand-in for the host's (Minecraft) Options, written from the mod's callers. */
package net.minecraft.client;

public class Options {
    public boolean advancedItemTooltips;
    /** Multiplier for how long toasts stay. */
    public double notificationDisplayTime = 1.0;
}
