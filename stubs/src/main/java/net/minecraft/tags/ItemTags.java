/* Stand-in for the host's ItemTags: a plain replacement written from the mod's callers. */
package net.minecraft.tags;

public class ItemTags {
}
