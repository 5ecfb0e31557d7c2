/* Stand-in for the host (Minecraft): a block that is a fluid source (water, lava), written from the mod's callers. */
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.FluidState;

public class LiquidBlock extends Block {
    private final FlowingFluid fluid;

    public LiquidBlock(FlowingFluid fluid, Properties properties) {
        super(properties.noLootTable());
        this.fluid = fluid;
    }

    public FlowingFluid getFluid() { return fluid; }
    @Override public FluidState getFluidState(BlockState state) { return fluid.defaultFluidState(); }
}
