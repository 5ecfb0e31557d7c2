/* Stand-in for the host (Minecraft): one placed structure (or the invalid "none"), written from the mod's callers. */
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.Holder;

import org.jetbrains.annotations.Nullable;

public record StructureStart(@Nullable Holder<Structure> structure, @Nullable BoundingBox box) {
    public static final StructureStart INVALID_START = new StructureStart(null, null);

    public boolean isValid() { return structure != null; }
    @Nullable public BoundingBox getBoundingBox() { return box; }
}
