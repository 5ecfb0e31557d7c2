/* Stand-in for the host's LevelBasedPermissionSet: a plain replacement written from the mod's callers. */
package net.minecraft.server.permissions;

public class LevelBasedPermissionSet {
}
