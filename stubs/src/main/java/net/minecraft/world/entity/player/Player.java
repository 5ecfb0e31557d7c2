/* Stand-in for the host's Player: a plain replacement written from the mod's callers. */
package net.minecraft.world.entity.player;

public class Player {
}
