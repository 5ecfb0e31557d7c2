/* Stand-in for the host's LevelResource: a plain replacement written from the mod's callers. */
package net.minecraft.world.level.storage;

public class LevelResource {
}
