/* Stand-in for the host (Minecraft): a fluid that can flow (water, lava), written from the mod's callers. */
package net.minecraft.world.level.material;

import java.util.function.Supplier;

import net.minecraft.world.item.Item;

public class FlowingFluid extends Fluid {
    public FlowingFluid(Supplier<Item> bucket) { super(bucket, 8); }
}
