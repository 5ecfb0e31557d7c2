/* Stand-in for the host's ItemEntity: a plain replacement written from the mod's callers. */
package net.minecraft.world.entity.item;

public class ItemEntity {
}
