/* Stand-in for the host (Minecraft), written from the callers: a game rule, named by its id, with its default. */
package net.minecraft.world.level.gamerules;

public record GameRule<T>(String id, T defaultValue) {
}
