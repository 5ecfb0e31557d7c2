/*
 * Defines a three-way override flag whose DEFAULT value defers to a caller-supplied fallback. Its
 * serialized names are default, true and false.
 */
package dev.meltevel.corerpg.quests.book;

import net.minecraft.util.StringRepresentable;

/** Override flag: either defers to a fallback value or forces true/false. */
public enum Tristate implements StringRepresentable {
    DEFAULT("default"),
    TRUE("true"),
    FALSE("false");

    private final String name;

    Tristate(String name) {
        this.name = name;
    }

    /** The effective value, with {@link #DEFAULT} deferring to the given fallback. */
    public boolean get(boolean dflt) {
        // For example, DEFAULT.get(true) is true, FALSE.get(true) is false and TRUE.get(false) is
        // true.
        return this == DEFAULT ? dflt : this == TRUE;
    }

    public static Tristate of(boolean value) {
        return value ? TRUE : FALSE;
    }
    
    @Override
    public String getSerializedName() {
        return name;
    }
}
