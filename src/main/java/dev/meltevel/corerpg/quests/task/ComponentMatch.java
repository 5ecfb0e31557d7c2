/*
 * Lists the three modes for matching an item's component data, each carrying the lowercase string
 * that getSerializedName returns.
 */
package dev.meltevel.corerpg.quests.task;

import net.minecraft.util.StringRepresentable;

/** How an {@code ItemTask} matches an item's component data against a candidate stack. */
public enum ComponentMatch implements StringRepresentable {
    /** match on item type only, ignore all components */
    IGNORE("ignore"),
    /** ignore default components, require all explicitly set components to match */
    FUZZY("fuzzy"),
    /** exact component match */
    STRICT("strict");

    /**
     * The serialized form, so renaming a constant in Java leaves stored values unchanged as long
     * as this string stays the same.
     */
    private final String name;

    ComponentMatch(String name) {
        this.name = name;
    }

    @Override
    public String getSerializedName() {
        return name;
    }
}
