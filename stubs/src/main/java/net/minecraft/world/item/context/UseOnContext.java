/* Stand-in for the host's UseOnContext: a plain replacement written from the mod's callers. */
package net.minecraft.world.item.context;

public class UseOnContext {
}
