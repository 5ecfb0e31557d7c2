/* Stand-in for the host (Minecraft): marker for hostile mobs, written from the mod's callers. */
package net.minecraft.world.entity.monster;

public interface Enemy {
}
