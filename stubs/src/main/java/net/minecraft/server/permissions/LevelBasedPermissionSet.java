/* Stand-in for Minecraft (written from the mod's callers): the permission set of an operator level 0..4. */
package net.minecraft.server.permissions;

/**
 * Clamps a level to 0..4 onto a shared constant, granting only HasCommandLevel permissions needing
 * at most that level.
 */
public record LevelBasedPermissionSet(int level) implements PermissionSet {
    public static final LevelBasedPermissionSet ALL = new LevelBasedPermissionSet(0);
    public static final LevelBasedPermissionSet MODERATOR = new LevelBasedPermissionSet(1);
    public static final LevelBasedPermissionSet GAMEMASTER = new LevelBasedPermissionSet(2);
    public static final LevelBasedPermissionSet ADMIN = new LevelBasedPermissionSet(3);
    public static final LevelBasedPermissionSet OWNER = new LevelBasedPermissionSet(4);

    public static LevelBasedPermissionSet forLevel(int level) {
        return switch (Math.max(0, Math.min(4, level))) {
            case 0 -> ALL;
            case 1 -> MODERATOR;
            case 2 -> GAMEMASTER;
            case 3 -> ADMIN;
            default -> OWNER;
        };
    }

    @Override
    public boolean hasPermission(Permission permission) {
        return permission instanceof Permission.HasCommandLevel(int needed) && level >= needed;
    }
}
