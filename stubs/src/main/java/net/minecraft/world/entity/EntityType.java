/* Stand-in for the host's EntityType: a plain replacement written from the mod's callers. */
package net.minecraft.world.entity;

public class EntityType<A> {
}
