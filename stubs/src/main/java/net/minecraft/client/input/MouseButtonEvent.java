/* Stand-in for the host's MouseButtonEvent: a plain replacement written from the mod's callers. */
package net.minecraft.client.input;

public class MouseButtonEvent {
}
