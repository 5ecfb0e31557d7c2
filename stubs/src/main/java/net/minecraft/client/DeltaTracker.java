/* Stand-in for the host's (Minecraft) DeltaTracker, written from the mod's callers. */
package net.minecraft.client;

/** Partial-tick source handed to HUD layers; the stand-in renders whole ticks. */
public interface DeltaTracker {
    DeltaTracker ONE = runsNormally -> 1.0F;

    float getGameTimeDeltaPartialTick(boolean runsNormally);
}
