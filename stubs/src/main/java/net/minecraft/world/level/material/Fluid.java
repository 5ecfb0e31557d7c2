/* Stand-in for the host (Minecraft): a fluid kind (water, lava, empty), written from the mod's callers. */
package net.minecraft.world.level.material;

import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public class Fluid {
    private final Supplier<Item> bucket;
    private final FluidState defaultState;

    /** bucket is looked up lazily (items are created after fluids). */
    public Fluid(Supplier<Item> bucket, int amount) {
        this.bucket = bucket;
        this.defaultState = new FluidState(this, amount);
    }

    public Item getBucket() { Item b = bucket.get(); return b == null ? Items.AIR : b; }
    public FluidState defaultFluidState() { return defaultState; }
    public boolean is(TagKey<Fluid> tag) { return builtInRegistryHolder().is(tag); }
    public Holder<Fluid> builtInRegistryHolder() { return BuiltInRegistries.FLUID.wrapAsHolder(this); }

    @Override public String toString() { return "Fluid{" + BuiltInRegistries.FLUID.getKey(this) + "}"; }
}
