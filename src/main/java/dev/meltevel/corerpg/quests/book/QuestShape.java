/*
 * Lists the outlines a quest can be drawn with. Each constant carries one lowercase string that
 * serves as both its serialized name and its texture name, and NONE means no outline is drawn.
 */
package dev.meltevel.corerpg.quests.book;

import net.minecraft.util.StringRepresentable;

/**
 * A quest's outline, drawn around its icon.
 */
public enum QuestShape implements StringRepresentable {
    DEFAULT("default"),
    CIRCLE("circle"),
    SQUARE("square"),
    /**
     * The serialized and texture name here is rsquare, not the constant's lowercase name.
     */
    ROUNDED_SQUARE("rsquare"),
    DIAMOND("diamond"),
    PENTAGON("pentagon"),
    HEXAGON("hexagon"),
    OCTAGON("octagon"),
    HEART("heart"),
    GEAR("gear"),
    SHIELD("shield"),
    STAR("star"),
    /** Draw no outline at all. */
    NONE("none");

    private final String name;

    QuestShape(String name) {
        this.name = name;
    }

    @Override
    public String getSerializedName() {
        return name;
    }

    /** The texture name for this shape, the same as its serialized name. */
    public String texture() {
        return name;
    }
}
