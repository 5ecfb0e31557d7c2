/* Stand-in for the host's Mod: a plain replacement written from the mod's callers. */
package net.neoforged.fml.common;

public class Mod {
}
