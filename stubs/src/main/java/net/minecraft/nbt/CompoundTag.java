/* Stand-in for the host's CompoundTag: a plain replacement written from the mod's callers. */
package net.minecraft.nbt;

public class CompoundTag {
}
