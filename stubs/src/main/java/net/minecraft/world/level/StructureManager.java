/* Stand-in for the host (Minecraft): the structures placed in a level and lookups by position, written from the mod's callers. */
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

/**
 * Keeps placed starts in one list and returns the first whose box holds the position, whereas
 * Minecraft finds them through chunk references and checks each piece.
 */
public class StructureManager {
    private final List<StructureStart> starts = new ArrayList<>();

    /** Places a structure over a box (one piece spanning the whole box). */
    public StructureStart addStructure(Holder<Structure> structure, BoundingBox box) {
        StructureStart start = new StructureStart(structure, box);
        starts.add(start);
        return start;
    }

    public List<StructureStart> all() { return List.copyOf(starts); }

    public StructureStart getStructureWithPieceAt(BlockPos pos, Predicate<Holder<Structure>> which) {
        for (StructureStart s : starts) {
            if (s.box().isInside(pos) && which.test(s.structure())) return s;
        }
        return StructureStart.INVALID_START;
    }

    public StructureStart getStructureWithPieceAt(BlockPos pos, TagKey<Structure> tag) {
        return getStructureWithPieceAt(pos, h -> h.is(tag));
    }

    public StructureStart getStructureWithPieceAt(BlockPos pos, HolderSet<Structure> set) {
        return getStructureWithPieceAt(pos, h -> set.stream().anyMatch(o -> o.value() == h.value()));
    }

    public StructureStart getStructureWithPieceAt(BlockPos pos, Structure structure) {
        return getStructureWithPieceAt(pos, h -> h.value() == structure);
    }
}
