/* Stand-in for the host's Level: a plain replacement written from the mod's callers. */
package net.minecraft.world.level;

public class Level {
}
