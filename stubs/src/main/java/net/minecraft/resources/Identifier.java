/* Stand-in for the host's Identifier: a plain replacement written from the mod's callers. */
package net.minecraft.resources;

public class Identifier {
}
