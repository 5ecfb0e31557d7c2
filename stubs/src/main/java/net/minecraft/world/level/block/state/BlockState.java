/* Stand-in for the host (Minecraft): one state of a block (the block plus its property values), written from the mod's callers.
 * States are interned per block, so equal states are the same object. */
package net.minecraft.world.level.block.state;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;

public final class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = Collections.unmodifiableMap(new LinkedHashMap<>(values));
    }

    public Block getBlock() { return block; }
    public Holder<Block> typeHolder() { return block.builtInRegistryHolder(); }
    public boolean is(Block other) { return block == other; }
    public boolean is(TagKey<Block> tag) { return typeHolder().is(tag); }
    public boolean is(Holder<Block> holder) { return holder.value() == block; }
    public boolean isAir() { return block.properties().isAir; }
    public FluidState getFluidState() { return block.getFluidState(this); }
    /** Hardness; negative for unbreakable blocks. */
    public float getDestroySpeed(BlockGetter level, BlockPos pos) { return block.properties().destroyTime; }
    /**
     * In this stub, whether a state has a block entity comes from a flag in the block's
     * properties, unlike Minecraft, where it holds when the block implements EntityBlock.
     */
    public boolean hasBlockEntity() { return block.properties().hasBlockEntity; }
    public boolean requiresCorrectToolForDrops() { return block.properties().requiresCorrectTool; }
    /** Whether a ray stops here (any non-air block that is not a liquid). */
    public boolean isSolid() { return !isAir() && getFluidState().isEmpty(); }
    public ItemStack getCloneItemStack(BlockGetter level, BlockPos pos, boolean includeData) {
        return block.getCloneItemStack(level, pos, this, includeData);
    }

    public Map<Property<?>, Comparable<?>> getValues() { return values; }

    public <T extends Comparable<T>> T getValue(Property<T> property) {
        Comparable<?> v = values.get(property);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + block);
        return property.getValueClass().cast(v);
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        if (!values.containsKey(property)) throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + block);
        if (!property.getPossibleValues().contains(value)) throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + block);
        Map<Property<?>, Comparable<?>> next = new LinkedHashMap<>(values);
        next.put(property, value);
        return block.stateFor(next);
    }

    @Override
    public String toString() {
        String s = "Block{" + block.getIdText() + "}";
        if (values.isEmpty()) return s;
        return s + values.entrySet().stream().map(e -> e.getKey().getName() + "=" + e.getValue()).collect(Collectors.joining(",", "[", "]"));
    }
}
