/* Stand-in for the host (Minecraft): the vanilla fluids; they register into BuiltInRegistries.FLUID when this class initialises. */
package net.minecraft.world.level.material;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Items;

/**
 * Registers only three fluids; Minecraft also registers flowing_water and flowing_lava.
 */
public final class Fluids {
    public static final Fluid EMPTY = register("empty", new Fluid(() -> Items.AIR, 0));
    public static final FlowingFluid WATER = register("water", new FlowingFluid(() -> Items.WATER_BUCKET));
    public static final FlowingFluid LAVA = register("lava", new FlowingFluid(() -> Items.LAVA_BUCKET));

    private Fluids() {}

    private static <T extends Fluid> T register(String name, T fluid) {
        return Registry.register(BuiltInRegistries.FLUID, Identifier.withDefaultNamespace(name), fluid);
    }
}
