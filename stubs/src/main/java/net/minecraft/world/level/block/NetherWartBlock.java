/* Stand-in for the host (Minecraft): nether wart, age 0..3, ripe at 3, written from the mod's callers. */
package net.minecraft.world.level.block;

import java.util.List;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;

public class NetherWartBlock extends Block {
    public static final IntegerProperty AGE = BlockStateProperties.AGE_3;

    public NetherWartBlock(Properties properties) { super(properties); }

    @Override protected List<Property<?>> stateProperties() { return List.of(AGE); }

    /** Ripe wart drops 2..4, unripe one. */
    @Override
    protected List<ItemStack> getDrops(BlockState state, RandomSource random, ItemStack tool) {
        return List.of(new ItemStack(this, state.getValue(AGE) >= 3 ? 2 + random.nextInt(3) : 1));
    }
}
