/* Stand-in for the host's Registries: a plain replacement written from the mod's callers. */
package net.minecraft.core.registries;

public class Registries {
}
