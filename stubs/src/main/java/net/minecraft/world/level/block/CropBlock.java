/* Stand-in for the host (Minecraft): a crop with an age 0..7 that drops produce and seeds when ripe, written from the mod's callers. */
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;

public class CropBlock extends Block {
    public static final IntegerProperty AGE = BlockStateProperties.AGE_7;
    private final Supplier<? extends ItemLike> seed, produce;

    /** seed is what is planted (and the clone stack), produce what a ripe crop yields. */
    public CropBlock(Properties properties, Supplier<? extends ItemLike> seed, Supplier<? extends ItemLike> produce) {
        super(properties);
        this.seed = seed;
        this.produce = produce;
    }

    @Override protected List<Property<?>> stateProperties() { return List.of(AGE); }

    public int getMaxAge() { return 7; }
    public int getAge(BlockState state) { return state.getValue(AGE); }
    public boolean isMaxAge(BlockState state) { return getAge(state) >= getMaxAge(); }
    public BlockState getStateForAge(int age) { return defaultBlockState().setValue(AGE, age); }

    @Override
    public ItemStack getCloneItemStack(BlockGetter level, BlockPos pos, BlockState state, boolean includeData) {
        return new ItemStack(seed.get());
    }

    /** Ripe: one produce plus 1..4 seeds (or 2..5 produce when the produce is the seed); unripe: one seed. */
    @Override
    protected List<ItemStack> getDrops(BlockState state, RandomSource random, ItemStack tool) {
        List<ItemStack> out = new ArrayList<>();
        if (!isMaxAge(state)) {
            out.add(new ItemStack(seed.get()));
        } else if (seed.get().asItem() == produce.get().asItem()) {
            out.add(new ItemStack(produce.get(), 2 + random.nextInt(4)));
        } else {
            out.add(new ItemStack(produce.get()));
            out.add(new ItemStack(seed.get(), 1 + random.nextInt(4)));
        }
        return out;
    }
}
