/*
 * An ordered rank ladder. Each rank has a power value that the membership checks compare, a
 * display color, and a serialized name. That name is used in saved JSON and in translation keys.
 */
package dev.meltevel.corerpg.quests.team;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.util.StringRepresentable;

public enum TeamRank implements StringRepresentable {
    NONE("none", 0, ChatFormatting.GRAY),
    ALLY("ally", 10, ChatFormatting.DARK_AQUA),
    INVITED("invited", 20, ChatFormatting.YELLOW),
    MEMBER("member", 50, ChatFormatting.WHITE),
    OFFICER("officer", 75, ChatFormatting.AQUA),
    OWNER("owner", 100, ChatFormatting.GOLD);

    private final String name;
    /** How far up the ladder we are, used to compare ranks. */
    public final int power;
    public final ChatFormatting color;

    TeamRank(String name, int power, ChatFormatting color) {
        this.name = name;
        this.power = power;
        this.color = color;
    }

    public boolean isMember() {
        // MEMBER, OFFICER and OWNER qualify; INVITED (20) and ALLY (10) do not.
        return power >= MEMBER.power;
    }

    public boolean isOfficerOrAbove() {
        return power >= OFFICER.power;
    }

    public boolean isAllyOrMember() {
        return this == ALLY || isMember();
    }

    public Component displayName() {
        return Component.translatable("corerpg_quests.team.rank." + name).withStyle(color);
    }

    @Override
    public String getSerializedName() {
        return name;
    }

    public static TeamRank byName(String name) {
        for (TeamRank rank : values()) {
            if (rank.name.equals(name)) return rank;
        }
        // Unknown names fall back to NONE, which counts as not belonging to the team.
        return NONE;
    }
}
