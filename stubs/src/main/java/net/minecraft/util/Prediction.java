/* Stand-in for the host (Minecraft): whether an action is only done by the server, written from the mod's callers. */
package net.minecraft.util;

public enum Prediction {
    SERVER_ONLY
}
