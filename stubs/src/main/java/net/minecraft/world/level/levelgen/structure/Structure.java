/* Stand-in for the host (Minecraft): a structure kind (village, fortress...); placed instances live in
 * the level's StructureManager. Written from the mod's callers. */
package net.minecraft.world.level.levelgen.structure;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;

public class Structure {
    private static final List<String> VANILLA = List.of("village_plains", "village_desert", "village_savanna", "village_snowy",
            "village_taiga", "pillager_outpost", "mineshaft", "stronghold", "desert_pyramid", "jungle_pyramid", "igloo",
            "swamp_hut", "monument", "mansion", "shipwreck", "ruined_portal", "buried_treasure", "ancient_city",
            "trial_chambers", "fortress", "bastion_remnant", "end_city");

    /** Registers the vanilla structures and the village tag into a (dynamic) structure registry. */
    public static void bootstrap(Registry<Structure> r) {
        for (String name : VANILLA) Registry.register(r, Identifier.withDefaultNamespace(name), new Structure());
        TagKey<Structure> village = TagKey.create(Registries.STRUCTURE, Identifier.withDefaultNamespace("village"));
        for (String name : VANILLA) {
            if (name.startsWith("village_")) r.addToTag(village, r.getValue(Identifier.withDefaultNamespace(name)));
        }
    }
}
