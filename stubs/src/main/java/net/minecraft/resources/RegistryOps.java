/* Stand-in for the host's RegistryOps: a plain replacement written from the mod's callers. */
package net.minecraft.resources;

public class RegistryOps {
}
