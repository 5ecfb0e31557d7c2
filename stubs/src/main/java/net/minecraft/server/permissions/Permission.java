/* Stand-in for the host's Permission: a plain replacement written from the mod's callers. */
package net.minecraft.server.permissions;

public class Permission {
}
