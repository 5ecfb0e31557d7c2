/* Stand-in for the host (Minecraft): a thing in a level with a position, rotation and id, written from the mod's callers. */
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public abstract class Entity {
    private static int nextId = 1;

    private final EntityType<?> type;
    protected Level level;
    private final int id = nextId++;
    private UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private float yRot, xRot;
    private boolean removed;
    private boolean shiftKeyDown;
    @Nullable private Component customName;
    protected final RandomSource random = RandomSource.create();

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() { return type; }
    public Level level() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public int getId() { return id; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public String getStringUUID() { return uuid.toString(); }
    public RandomSource getRandom() { return random; }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public Vec3 position() { return new Vec3(x, y, z); }
    public void setPos(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public void setPos(Vec3 v) { setPos(v.x, v.y, v.z); }
    public BlockPos blockPosition() { return new BlockPos(getBlockX(), getBlockY(), getBlockZ()); }
    public int getBlockX() { return (int) Math.floor(x); }
    public int getBlockY() { return (int) Math.floor(y); }
    public int getBlockZ() { return (int) Math.floor(z); }

    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public void setXRot(float xRot) { this.xRot = Math.max(-90, Math.min(90, xRot)); }

    /** Turns the entity to look at a point. */
    public void lookAt(Vec3 target) {
        Vec3 d = target.subtract(getEyePosition());
        setYRot((float) Math.toDegrees(Math.atan2(d.z, d.x)) - 90F);
        setXRot((float) -Math.toDegrees(Math.atan2(d.y, Math.sqrt(d.x * d.x + d.z * d.z))));
    }

    /** Horizontal facing from the yaw: 0 south, 90 west, 180 north, 270 east. */
    public Direction getDirection() {
        return switch (Math.floorMod((int) Math.floor(yRot / 90.0 + 0.5), 4)) {
            case 0 -> Direction.SOUTH;
            case 1 -> Direction.WEST;
            case 2 -> Direction.NORTH;
            default -> Direction.EAST;
        };
    }

    public float getEyeHeight() { return type.getHeight() * 0.85F; }
    public Vec3 getEyePosition() { return new Vec3(x, y + getEyeHeight(), z); }
    /**
     * partialTicks is ignored in this stub, so the current rotation is always used; Minecraft
     * interpolates between the previous and current rotation for a partial tick.
     */
    public Vec3 getViewVector(float partialTicks) { return Vec3.directionFromRotation(xRot, yRot); }

    public AABB getBoundingBox() {
        double w = type.getWidth() / 2;
        return new AABB(x - w, y, z - w, x + w, y + type.getHeight(), z + w);
    }

    /** Ray from the eyes along the view vector, stopping at the first solid block. */
    public HitResult pick(double distance, float partialTicks, boolean fluids) {
        Vec3 eye = getEyePosition();
        return level.clip(eye, eye.add(getViewVector(partialTicks).scale(distance)), fluids);
    }

    /**
     * Any entity not yet removed is pickable in this stub, whereas Minecraft's base Entity returns
     * false and only some subclasses opt in.
     */
    public boolean isPickable() { return !removed; }
    public boolean isSpectator() { return false; }
    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean down) { shiftKeyDown = down; }

    /** One game tick of the entity (the server level ticks its entities). */
    public void tick() {}

    public boolean isRemoved() { return removed; }
    public boolean isAlive() { return !removed; }
    /** Removes the entity from its level. */
    public void discard() {
        removed = true;
        if (level != null) level.removeEntity(this);
    }

    public boolean hasCustomName() { return customName != null; }
    @Nullable public Component getCustomName() { return customName; }
    public void setCustomName(@Nullable Component name) { customName = name; }
    public Component getName() { return customName != null ? customName : type.getDescription(); }
    public Component getDisplayName() { return getName(); }

    /** No audio in the stand-in: the sound goes to the level, which has no listeners. */
    public void playSound(SoundEvent sound, float volume, float pitch) {}

    @Override
    public String toString() {
        return getClass().getSimpleName() + "['" + getName().getString() + "'/" + id + ", " + x + ", " + y + ", " + z + "]";
    }
}
