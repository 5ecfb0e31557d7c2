/* Stand-in for the host's Item: a plain replacement written from the mod's callers. */
package net.minecraft.world.item;

public class Item {
}
