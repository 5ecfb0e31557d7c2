/* Stand-in for the host's StringRepresentable: a plain replacement written from the mod's callers. */
package net.minecraft.util;

public interface StringRepresentable {
}
