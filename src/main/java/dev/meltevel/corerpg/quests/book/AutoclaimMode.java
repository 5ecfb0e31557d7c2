/*
 * Lists how a reward is claimed when its quest completes: DEFAULT defers to the book's setting,
 * DISABLED leaves it for the player, ENABLED claims it with toasts and INVISIBLE claims it
 * silently and hides it from the quest view. Each is serialized under its lowercase name.
 */
package dev.meltevel.corerpg.quests.book;

import net.minecraft.util.StringRepresentable;

/**
 * Whether a reward is claimed automatically when its quest is completed.
 */
public enum AutoclaimMode implements StringRepresentable {
    DEFAULT("default"),
    DISABLED("disabled"),
    ENABLED("enabled"),
    INVISIBLE("invisible");

    private final String name;

    AutoclaimMode(String name) {
        this.name = name;
    }

    /** True for the modes that claim on completion, ENABLED and INVISIBLE. */
    public boolean claims() {
        return this == ENABLED || this == INVISIBLE;
    }

    @Override
    public String getSerializedName() {
        return name;
    }
}
