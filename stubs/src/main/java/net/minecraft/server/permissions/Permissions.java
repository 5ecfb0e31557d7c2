/* Stand-in for the host's Permissions: a plain replacement written from the mod's callers. */
package net.minecraft.server.permissions;

public class Permissions {
}
