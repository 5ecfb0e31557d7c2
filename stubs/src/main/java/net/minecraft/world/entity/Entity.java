/* Stand-in for the host's Entity: a plain replacement written from the mod's callers. */
package net.minecraft.world.entity;

public class Entity {
}
