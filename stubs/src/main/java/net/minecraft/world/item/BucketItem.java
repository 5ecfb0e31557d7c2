/* Stand-in for the host's BucketItem: a plain replacement written from the mod's callers. */
package net.minecraft.world.item;

public class BucketItem {
}
