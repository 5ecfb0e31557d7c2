/*
 * Lists the rules for how far dependency quests must progress, all or one of them, completed or
 * merely started, each serialized under a lowercase name.
 */
package dev.meltevel.corerpg.quests.book;

import net.minecraft.util.StringRepresentable;

/**
 * How the listed dependency quests must advance before this quest is startable.
 */
public enum DependencyMode implements StringRepresentable {
    ALL_COMPLETED("all_completed"),
    ONE_COMPLETED("one_completed"),
    ALL_STARTED("all_started"),
    ONE_STARTED("one_started");

    private final String name;

    DependencyMode(String name) {
        this.name = name;
    }

    @Override
    public String getSerializedName() {
        return name;
    }
}
