/* Stand-in for the host (Minecraft): the game modes, written from the callers. */
package net.minecraft.world.level;

import net.minecraft.util.StringRepresentable;

import org.jetbrains.annotations.Nullable;

/**
 * byName gives null for an unknown name, whereas Minecraft's falls back to survival.
 */
public enum GameType implements StringRepresentable {
    SURVIVAL(0, "survival"), CREATIVE(1, "creative"), ADVENTURE(2, "adventure"), SPECTATOR(3, "spectator");

    private final int id;
    private final String name;

    GameType(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() { return id; }
    public String getName() { return name; }
    @Override public String getSerializedName() { return name; }
    public boolean isCreative() { return this == CREATIVE; }
    public boolean isSurvival() { return this == SURVIVAL || this == ADVENTURE; }

    @Nullable
    public static GameType byName(String name) {
        for (GameType t : values()) if (t.name.equals(name)) return t;
        return null;
    }
}
