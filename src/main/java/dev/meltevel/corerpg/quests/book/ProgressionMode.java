/*
 * Sets how quests progress, with DEFAULT meaning inherit; or resolves a value against its parent,
 * as Chapter does against its book.
 */
package dev.meltevel.corerpg.quests.book;

import net.minecraft.util.StringRepresentable;

/**
 * How quests progress. DEFAULT means "inherit from parent".
 */
public enum ProgressionMode implements StringRepresentable {
    DEFAULT("default"),
    LINEAR("linear"),
    FLEXIBLE("flexible");

    private final String name;

    ProgressionMode(String name) {
        this.name = name;
    }

    /** This mode, or {@code fallback} when this is DEFAULT. */
    public ProgressionMode or(ProgressionMode fallback) {
        // DEFAULT.or(LINEAR) gives LINEAR, while FLEXIBLE.or(LINEAR) stays FLEXIBLE.
        return this == DEFAULT ? fallback : this;
    }

    @Override
    public String getSerializedName() {
        return name;
    }
}
