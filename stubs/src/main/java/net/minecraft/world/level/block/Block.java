/* Stand-in for the host (Minecraft): a block type with its states, hardness and drops, written from the mod's callers. */
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

import org.jetbrains.annotations.Nullable;

public class Block implements ItemLike {
    public static final int UPDATE_NEIGHBORS = 1;
    public static final int UPDATE_CLIENTS = 2;
    public static final int UPDATE_ALL = 3;
    /** Every state of every block, indexed by its numeric id (see getId). */
    private static final List<BlockState> STATE_IDS = new ArrayList<>();
    private static final Map<BlockState, Integer> IDS = new HashMap<>();

    /** Block settings: hardness, tool rule, drops. */
    public static class Properties {
        float destroyTime;
        boolean requiresCorrectTool, hasBlockEntity, isAir, noLoot;
        @Nullable Supplier<? extends ItemLike> drop;
        int dropMin = 1, dropMax = 1;

        public static Properties of() { return new Properties(); }
        public Properties strength(float hardness) { destroyTime = hardness; return this; }
        public Properties instabreak() { return strength(0); }
        public Properties requiresCorrectToolForDrops() { requiresCorrectTool = true; return this; }
        public Properties blockEntity() { hasBlockEntity = true; return this; }
        public Properties air() { isAir = true; noLoot = true; return this; }
        public Properties noLootTable() { noLoot = true; return this; }
        /** Drops min..max of another item instead of the block itself (e.g. coal ore drops coal). */
        public Properties drops(Supplier<? extends ItemLike> item, int min, int max) { drop = item; dropMin = min; dropMax = max; return this; }
    }

    /** Read access for BlockState. */
    public static final class Settings {
        public final float destroyTime;
        public final boolean requiresCorrectTool, hasBlockEntity, isAir;
        Settings(Properties p) { destroyTime = p.destroyTime; requiresCorrectTool = p.requiresCorrectTool; hasBlockEntity = p.hasBlockEntity; isAir = p.isAir; }
    }

    private final Properties props;
    private final Settings settings;
    private final Map<Map<Property<?>, Comparable<?>>, BlockState> states = new LinkedHashMap<>();
    private final BlockState defaultState;

    public Block(Properties properties) {
        this.props = properties;
        this.settings = new Settings(properties);
        List<Map<Property<?>, Comparable<?>>> combos = new ArrayList<>();
        combos.add(new LinkedHashMap<>());
        for (Property<?> p : stateProperties()) {
            List<Map<Property<?>, Comparable<?>>> next = new ArrayList<>();
            for (Map<Property<?>, Comparable<?>> c : combos) {
                for (Comparable<?> v : p.getPossibleValues()) {
                    Map<Property<?>, Comparable<?>> m = new LinkedHashMap<>(c);
                    m.put(p, v);
                    next.add(m);
                }
            }
            combos = next;
        }
        for (Map<Property<?>, Comparable<?>> c : combos) {
            BlockState s = new BlockState(this, c);
            states.put(s.getValues(), s);
            IDS.put(s, STATE_IDS.size());
            STATE_IDS.add(s);
        }
        defaultState = states.values().iterator().next();
    }

    /** The block-state properties of this block (subclasses add theirs). */
    protected List<Property<?>> stateProperties() { return List.of(); }

    public Settings properties() { return settings; }
    public final BlockState defaultBlockState() { return defaultState; }

    /** The interned state with these values. */
    public BlockState stateFor(Map<Property<?>, Comparable<?>> values) {
        BlockState s = states.get(values);
        if (s == null) throw new IllegalArgumentException("No state " + values + " for " + this);
        return s;
    }

    public Holder<Block> builtInRegistryHolder() { return BuiltInRegistries.BLOCK.wrapAsHolder(this); }

    public String getIdText() {
        Identifier id = BuiltInRegistries.BLOCK.getKey(this);
        return id == null ? "unregistered" : id.toString();
    }

    public String getDescriptionId() {
        Identifier id = BuiltInRegistries.BLOCK.getKey(this);
        return id == null ? "block.unregistered" : "block." + id.getNamespace() + "." + id.getPath();
    }

    public Component getName() { return Component.translatable(getDescriptionId()); }

    @Override public Item asItem() { return Item.byBlock(this); }

    public FluidState getFluidState(BlockState state) { return Fluids.EMPTY.defaultFluidState(); }

    /** The stack pick-block gives (and what a harvest replants). */
    public ItemStack getCloneItemStack(BlockGetter level, BlockPos pos, BlockState state, boolean includeData) {
        return new ItemStack(this);
    }

    /** What breaking this state drops, before any tool rule. */
    protected List<ItemStack> getDrops(BlockState state, RandomSource random, ItemStack tool) {
        if (props.noLoot) return List.of();
        if (props.drop != null) {
            int n = props.dropMin + (props.dropMax > props.dropMin ? random.nextInt(props.dropMax - props.dropMin + 1) : 0);
            return List.of(new ItemStack(props.drop.get(), n));
        }
        Item self = asItem();
        return self == null || new ItemStack(self).isEmpty() ? List.of() : List.of(new ItemStack(self));
    }

    /**
     * Drops come only from the block's Properties or its getDrops override, and the level,
     * position, block entity, breaker and tool are passed in but never read. Minecraft instead
     * rolls the block's loot table, where Silk Touch and Fortune change the result.
     */
    public static List<ItemStack> getDrops(BlockState state, Level level, BlockPos pos, @Nullable BlockEntity blockEntity,
                                           @Nullable Entity breaker, ItemStack tool) {
        return new ArrayList<>(state.getBlock().getDrops(state, level.getRandom(), tool));
    }

    /** Spawns the state's drops at the position. */
    public static void dropResources(BlockState state, Level level, BlockPos pos, @Nullable BlockEntity blockEntity,
                                     @Nullable Entity breaker, ItemStack tool) {
        for (ItemStack s : getDrops(state, level, pos, blockEntity, breaker, tool)) popResource(level, pos, s);
    }

    /** Spawns an item entity with the stack in the middle of the block. */
    public static void popResource(Level level, BlockPos pos, ItemStack stack) {
        // The item entity is placed at the exact centre of the block with no velocity, unlike
        // Minecraft, which adds a small random offset and motion.
        if (stack.isEmpty() || level.isClientSide()) return;
        ItemEntity e = new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack);
        e.setDefaultPickUpDelay();
        level.addFreshEntity(e);
    }

    /**
     * A state that was never built gives -1 here, unlike Minecraft, which maps an unknown state to
     * 0.
     */
    public static int getId(@Nullable BlockState state) {
        if (state == null) return 0;
        Integer id = IDS.get(state);
        return id == null ? -1 : id;
    }

    @Override public String toString() { return "Block{" + getIdText() + "}"; }
}
