/* Stand-in for the host's (Minecraft) Tooltip, written from the mod's callers. */
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

/** A widget's hover text. */
public record Tooltip(Component message) {
    public static Tooltip create(Component message) { return new Tooltip(message); }
}
