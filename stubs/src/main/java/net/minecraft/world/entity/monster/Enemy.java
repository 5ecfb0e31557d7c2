/* Stand-in for the host's Enemy: a plain replacement written from the mod's callers. */
package net.minecraft.world.entity.monster;

public class Enemy {
}
