/* Stand-in for the host's DataComponentType: a plain replacement written from the mod's callers. */
package net.minecraft.core.component;

public class DataComponentType<A> {
}
