/* Stand-in for the host (Minecraft): anything that stands for an item (items, blocks), written from the mod's callers. */
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

public interface ItemLike {
    Item asItem();
}
