/* Stand-in for the host's (Minecraft) MouseButtonEvent, written from the mod's callers. */
package net.minecraft.client.input;

/** A mouse button at a GUI position; button is in SDL numbering (1 left, 2 middle, 3 right). */
public record MouseButtonEvent(double x, double y, int button) {
    public static final int LEFT = 1;
}
