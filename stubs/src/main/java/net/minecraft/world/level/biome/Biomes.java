/* Stand-in for the host (Minecraft): keys of the vanilla biomes, and their registration, written from the mod's callers. */
package net.minecraft.world.level.biome;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

/**
 * Registers ten vanilla biomes with only their vanilla temperature and downfall, whereas Minecraft
 * builds full biome settings through a bootstrap context and fills biome tags from data files
 * rather than code.
 */
public final class Biomes {
    public static final ResourceKey<Biome> PLAINS = key("plains");
    public static final ResourceKey<Biome> FOREST = key("forest");
    public static final ResourceKey<Biome> DESERT = key("desert");
    public static final ResourceKey<Biome> TAIGA = key("taiga");
    public static final ResourceKey<Biome> JUNGLE = key("jungle");
    public static final ResourceKey<Biome> SNOWY_PLAINS = key("snowy_plains");
    public static final ResourceKey<Biome> OCEAN = key("ocean");
    public static final ResourceKey<Biome> RIVER = key("river");
    public static final ResourceKey<Biome> NETHER_WASTES = key("nether_wastes");
    public static final ResourceKey<Biome> THE_END = key("the_end");

    private Biomes() {}

    private static ResourceKey<Biome> key(String name) { return ResourceKey.create(Registries.BIOME, Identifier.withDefaultNamespace(name)); }

    /** Registers the vanilla biomes and their tags into a (dynamic) biome registry. */
    public static void bootstrap(Registry<Biome> r) {
        Biome plains = reg(r, PLAINS, 0.8F, 0.4F), forest = reg(r, FOREST, 0.7F, 0.8F), desert = reg(r, DESERT, 2F, 0F),
                taiga = reg(r, TAIGA, 0.25F, 0.8F), jungle = reg(r, JUNGLE, 0.95F, 0.9F), snowy = reg(r, SNOWY_PLAINS, 0F, 0.5F),
                ocean = reg(r, OCEAN, 0.5F, 0.5F), river = reg(r, RIVER, 0.5F, 0.5F), nether = reg(r, NETHER_WASTES, 2F, 0F),
                end = reg(r, THE_END, 0.5F, 0.5F);
        // Each tag holds only the biomes registered here.
        r.addToTag(tag("is_overworld"), plains, forest, desert, taiga, jungle, snowy, ocean, river);
        r.addToTag(tag("is_forest"), forest);
        r.addToTag(tag("is_taiga"), taiga);
        r.addToTag(tag("is_jungle"), jungle);
        r.addToTag(tag("is_ocean"), ocean);
        r.addToTag(tag("is_river"), river);
        r.addToTag(tag("is_nether"), nether);
        r.addToTag(tag("is_end"), end);
    }

    private static Biome reg(Registry<Biome> r, ResourceKey<Biome> key, float temperature, float downfall) {
        return Registry.register(r, key, new Biome(temperature, downfall));
    }

    private static TagKey<Biome> tag(String name) { return TagKey.create(Registries.BIOME, Identifier.withDefaultNamespace(name)); }
}
