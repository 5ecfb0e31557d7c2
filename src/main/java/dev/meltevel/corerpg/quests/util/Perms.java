/*
 * Translates numeric permission levels from 0 to 4 into the vanilla permission model. has tests a
 * permission set against the single permission that stands for a level, and set returns the
 * level-based permission set for a level. Both treat 0 or below as everyone and 4 or above as
 * owner.
 */
package dev.meltevel.corerpg.quests.util;

import net.minecraft.server.permissions.LevelBasedPermissionSet;
import net.minecraft.server.permissions.Permission;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.server.permissions.Permissions;

/**
 * Maps the numbered 0–4 permission levels onto the vanilla {@link Permission} model.
 */
public final class Perms {
    private Perms() {}

    /** True when the permission set satisfies the given numeric level (0 = everyone). */
    public static boolean has(PermissionSet permissions, int level) {
        // A level of 0 or below passes without consulting the permission set at all.
        if (level <= 0) return true;
        Permission needed = switch (level) {
            case 1 -> Permissions.COMMANDS_MODERATOR;
            case 2 -> Permissions.COMMANDS_GAMEMASTER;
            case 3 -> Permissions.COMMANDS_ADMIN;
            // Any level from 4 upward requires the owner permission.
            default -> Permissions.COMMANDS_OWNER;
        };
        return permissions.hasPermission(needed);
    }

    public static LevelBasedPermissionSet set(int level) {
        // Clamps out-of-range input first, e.g. -2 becomes 0 and gives ALL, while 9 becomes 4 and
        // gives OWNER.
        return switch (Math.max(0, Math.min(4, level))) {
            case 0 -> LevelBasedPermissionSet.ALL;
            case 1 -> LevelBasedPermissionSet.MODERATOR;
            case 2 -> LevelBasedPermissionSet.GAMEMASTER;
            case 3 -> LevelBasedPermissionSet.ADMIN;
            default -> LevelBasedPermissionSet.OWNER;
        };
    }
}
