/*
 * The kind of team, saved under its lowercase serialized name.
 */
package dev.meltevel.corerpg.quests.team;

import net.minecraft.util.StringRepresentable;

public enum TeamType implements StringRepresentable {
    PLAYER("player"),
    PARTY("party"),
    SERVER("server");

    private final String name;

    TeamType(String name) {
        this.name = name;
    }

    @Override
    public String getSerializedName() {
        return name;
    }

    public static TeamType byName(String name) {
        for (TeamType type : values()) {
            if (type.name.equals(name)) return type;
        }
        // Unrecognized names load as PLAYER, so such a team fails every requireParty check.
        return PLAYER;
    }
}
