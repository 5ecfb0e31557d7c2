/* Stand-in for Minecraft (written from the mod's callers): a permission a PermissionSet may grant. */
package net.minecraft.server.permissions;

public sealed interface Permission {
    /** Granted to sets whose operator level is at least this level (1 moderator .. 4 owner). */
    record HasCommandLevel(int level) implements Permission {
    }
}
