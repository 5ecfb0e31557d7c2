/*
 * Holds a parsed reference to one registry id, or to a tag when the text starts with '#'. It tests
 * entity types, entities, block states and generic holders against either the exact id or tag
 * membership. toString writes back the same form that parse accepts.
 */
package dev.meltevel.corerpg.quests.task;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * A reference to a registry entry or a tag of one: {@code minecraft:creeper} for a single entry,
 * {@code #minecraft:undead} for everything a tag contains.
 */
public record Ref(Identifier id, boolean tag) {
    /** Parses {@code mob} or {@code #mob_group}; {@code null} on an empty or malformed id. */
    @Nullable
    public static Ref parse(String text) {
        // The text is trimmed before the '#' check, so " #foo:bar" still parses as a tag.
        String s = text.trim();
        boolean tag = s.startsWith("#");
        if (tag) s = s.substring(1);
        // A lone "#" or blank text returns null here and never reaches Identifier parsing.
        if (s.isEmpty()) return null;
        Identifier id = Identifier.tryParse(s);
        return id == null ? null : new Ref(id, tag);
    }

    public boolean matches(EntityType<?> type) {
        // Tag membership is read through the entity type's built-in registry holder.
        if (tag) return type.builtInRegistryHolder().is(TagKey.create(Registries.ENTITY_TYPE, id));
        return EntityType.getKey(type).equals(id);
    }

    public boolean matches(Entity entity) {
        return matches(entity.getType());
    }

    public boolean matches(BlockState state) {
        // Tag checks go through the block state, and exact checks compare the block's registry
        // key.
        if (tag) return state.is(TagKey.create(Registries.BLOCK, id));
        return BuiltInRegistries.BLOCK.getKey(state.getBlock()).equals(id);
    }

    public <T> boolean matches(Holder<T> holder, ResourceKey<? extends Registry<T>> registry) {
        if (tag) return holder.is(TagKey.create(registry, id));
        // With no tag, the holder is compared by identifier alone, and the registry argument is
        // used only for tags.
        return holder.is(id);
    }

    /** The single block this names, or {@code null} if it names a tag or is unknown. */
    @Nullable
    public Block block() {
        // The containsKey check makes an unknown id return null instead of relying on what
        // getValue returns for a missing key.
        return tag || !BuiltInRegistries.BLOCK.containsKey(id) ? null : BuiltInRegistries.BLOCK.getValue(id);
    }

    @Override
    public String toString() {
        // The '#' prefix is restored for tags, so parse(ref.toString()) rebuilds an equal Ref.
        return tag ? "#" + id : id.toString();
    }
}
