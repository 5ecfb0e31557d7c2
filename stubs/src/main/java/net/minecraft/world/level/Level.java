/* Stand-in for the host (Minecraft): a dimension holding a flat world of block states, biomes, structures
 * and entities, written from the mod's callers. Blocks not set explicitly come from the flat layers. */
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Keeps blocks, per-column biomes and entities in plain maps and a list, with no chunks or block
 * updates, and gives every dimension the height range -64 to 319.
 */
public class Level implements BlockGetter {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("the_end"));

    private final ResourceKey<Level> dimension;
    private final RegistryAccess registryAccess;
    private final boolean clientSide;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<Long, ResourceKey<Biome>> biomes = new HashMap<>();
    private ResourceKey<Biome> defaultBiome = Biomes.PLAINS;
    private final List<Entity> entities = new ArrayList<>();
    private final StructureManager structureManager = new StructureManager();
    protected final RandomSource random = RandomSource.create();
    private long gameTime;
    /** Flat layers from the bottom (y = getMinY()) up; everything above is air. */
    private final List<BlockState> layers = List.of(Blocks.BEDROCK.defaultBlockState(), Blocks.DIRT.defaultBlockState(),
            Blocks.DIRT.defaultBlockState(), Blocks.GRASS_BLOCK.defaultBlockState());

    protected Level(ResourceKey<Level> dimension, RegistryAccess registryAccess, boolean clientSide) {
        this.dimension = dimension;
        this.registryAccess = registryAccess;
        this.clientSide = clientSide;
    }

    public ResourceKey<Level> dimension() { return dimension; }
    public RegistryAccess registryAccess() { return registryAccess; }
    public boolean isClientSide() { return clientSide; }
    public RandomSource getRandom() { return random; }
    public long getGameTime() { return gameTime; }
    /** Advances the clock one tick (the server calls this each tick). */
    public void tickTime() { gameTime++; }
    public StructureManager structureManager() { return structureManager; }

    public int getMinY() { return -64; }
    public int getMaxY() { return 319; }
    /** The y of the top flat layer; players stand at getFlatTop() + 1. */
    public int getFlatTop() { return getMinY() + layers.size() - 1; }

    public boolean isInWorldBounds(BlockPos pos) {
        // Needs |x| and |z| under 30,000,000, so x = -30,000,000 is outside here, though
        // Minecraft, which tests -30,000,000 <= x < 30,000,000, keeps it inside.
        return pos.getY() >= getMinY() && pos.getY() <= getMaxY() && Math.abs(pos.getX()) < 30_000_000 && Math.abs(pos.getZ()) < 30_000_000;
    }
    /**
     * Here any in-bounds position counts as loaded, whereas Minecraft also needs the chunk to be
     * loaded.
     */
    public boolean isLoaded(BlockPos pos) { return isInWorldBounds(pos); }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState s = blocks.get(pos);
        if (s != null) return s;
        int i = pos.getY() - getMinY();
        return i >= 0 && i < layers.size() ? layers.get(i) : Blocks.AIR.defaultBlockState();
    }

    /** Sets a state; returns false when the position is outside the world or already holds that state. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // The flags are ignored, so no neighbour or client updates follow, unlike Minecraft.
        if (!isInWorldBounds(pos) || getBlockState(pos) == state) return false;
        blocks.put(pos.immutable(), state);
        return true;
    }
    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) { return setBlock(pos, state, Block.UPDATE_ALL); }
    /**
     * A block holding fluid stays as it is and isMoving is ignored, whereas Minecraft puts the
     * fluid's own block there.
     */
    public boolean removeBlock(BlockPos pos, boolean isMoving) { return setBlock(pos, getFluidState(pos).isEmpty() ? Blocks.AIR.defaultBlockState() : getBlockState(pos), Block.UPDATE_ALL); }

    /** Breaks a block, optionally dropping its loot (as if mined by the entity). */
    public boolean destroyBlock(BlockPos pos, boolean drop, @Nullable Entity breaker) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        if (drop) Block.dropResources(state, this, pos, null, breaker, net.minecraft.world.item.ItemStack.EMPTY);
        levelEvent(2001, pos, Block.getId(state));
        // This leaves air even where there was fluid, whereas Minecraft leaves the fluid's block.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    public Holder<Biome> getBiome(BlockPos pos) {
        ResourceKey<Biome> key = biomes.getOrDefault(column(pos.getX(), pos.getZ()), defaultBiome);
        return registryAccess.lookupOrThrow(Registries.BIOME).get(key).<Holder<Biome>>map(h -> h).orElseThrow();
    }
    /** Sets the biome of one x/z column. */
    public void setBiome(int x, int z, ResourceKey<Biome> biome) { biomes.put(column(x, z), biome); }
    public void setDefaultBiome(ResourceKey<Biome> biome) { defaultBiome = biome; }
    private static long column(int x, int z) { return ((long) x << 32) ^ (z & 0xffffffffL); }

    public boolean addFreshEntity(Entity entity) {
        if (entities.contains(entity)) return false;
        entity.setLevel(this);
        entities.add(entity);
        return true;
    }
    /** Called by Entity.discard. */
    public void removeEntity(Entity entity) { entities.remove(entity); }
    public List<Entity> getAllEntities() { return List.copyOf(entities); }

    public List<Entity> getEntities(@Nullable Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities) {
            if (e != except && !e.isRemoved() && e.getBoundingBox().intersects(box) && filter.test(e)) out.add(e);
        }
        return out;
    }

    /** No audio or particles in the stand-in: these have no listeners. */
    public void playSound(@Nullable Entity source, BlockPos pos, SoundEvent sound, SoundSource category, float volume, float pitch) {}
    public void levelEvent(int type, BlockPos pos, int data) {}

    /**
     * Walks the blocks the segment from..to passes through (grid traversal) and returns the first
     * solid one (or, with fluids, also the first liquid) with the face it entered through.
     */
    public HitResult clip(Vec3 from, Vec3 to, boolean fluids) {
        int x = (int) Math.floor(from.x), y = (int) Math.floor(from.y), z = (int) Math.floor(from.z);
        double dx = to.x - from.x, dy = to.y - from.y, dz = to.z - from.z;
        int sx = (int) Math.signum(dx), sy = (int) Math.signum(dy), sz = (int) Math.signum(dz);
        double tdx = sx == 0 ? Double.MAX_VALUE : Math.abs(1 / dx), tdy = sy == 0 ? Double.MAX_VALUE : Math.abs(1 / dy), tdz = sz == 0 ? Double.MAX_VALUE : Math.abs(1 / dz);
        double tx = sx == 0 ? Double.MAX_VALUE : tdx * (sx > 0 ? Math.floor(from.x) + 1 - from.x : from.x - Math.floor(from.x));
        double ty = sy == 0 ? Double.MAX_VALUE : tdy * (sy > 0 ? Math.floor(from.y) + 1 - from.y : from.y - Math.floor(from.y));
        double tz = sz == 0 ? Double.MAX_VALUE : tdz * (sz > 0 ? Math.floor(from.z) + 1 - from.z : from.z - Math.floor(from.z));
        Direction face = Direction.UP;
        double t = 0;
        for (int guard = 0; guard < 1024 && t <= 1; guard++) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockState s = getBlockState(pos);
            if (s.isSolid() || fluids && !s.getFluidState().isEmpty()) {
                return new BlockHitResult(new Vec3(from.x + dx * t, from.y + dy * t, from.z + dz * t), face, pos, guard == 0);
            }
            if (tx <= ty && tx <= tz) { t = tx; tx += tdx; x += sx; face = sx > 0 ? Direction.WEST : Direction.EAST; }
            else if (ty <= tz) { t = ty; ty += tdy; y += sy; face = sy > 0 ? Direction.DOWN : Direction.UP; }
            else { t = tz; tz += tdz; z += sz; face = sz > 0 ? Direction.NORTH : Direction.SOUTH; }
        }
        return BlockHitResult.miss(to, face.getOpposite(), BlockPos.containing(to.x, to.y, to.z));
    }
}
