/* Stand-in for the host's Inventory: a plain replacement written from the mod's callers. */
package net.minecraft.world.entity.player;

public class Inventory {
}
