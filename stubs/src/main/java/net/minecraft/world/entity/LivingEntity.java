/* Stand-in for the host's LivingEntity: a plain replacement written from the mod's callers. */
package net.minecraft.world.entity;

public class LivingEntity {
}
