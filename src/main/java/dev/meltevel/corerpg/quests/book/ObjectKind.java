/*
 * Names each kind of editable object in a book under a lowercase serialized name; byName turns
 * such a name back into its constant.
 */
package dev.meltevel.corerpg.quests.book;

import net.minecraft.util.StringRepresentable;

/**
 * The kinds of editable objects in a book.
 */
public enum ObjectKind implements StringRepresentable {
    BOOK("book"),
    GROUP("group"),
    CHAPTER("chapter"),
    QUEST("quest"),
    LINK("link"),
    IMAGE("image"),
    TASK("task"),
    REWARD("reward"),
    TABLE("table");

    private final String name;

    ObjectKind(String name) {
        this.name = name;
    }

    @Override
    public String getSerializedName() {
        return name;
    }

    /**
     * Linear search over the serialized names, so "quest" gives QUEST. An unknown or differently
     * cased name, such as "Quest", throws IllegalArgumentException.
     */
    public static ObjectKind byName(String name) {
        for (ObjectKind kind : values()) {
            if (kind.name.equals(name)) return kind;
        }
        throw new IllegalArgumentException("Unknown object kind " + name);
    }
}
