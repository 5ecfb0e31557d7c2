/* Stand-in for the host's DataComponents: a plain replacement written from the mod's callers. */
package net.minecraft.core.component;

public class DataComponents {
}
