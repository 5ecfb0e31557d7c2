/* Stand-in for the host (Minecraft): read access to registries, written from the mod's callers. */
package net.minecraft.core;

import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

/**
 * Unlike Minecraft's HolderLookup, this stub does not extend HolderGetter and lists only ids.
 */
public interface HolderLookup<T> {
    Stream<ResourceKey<T>> listElementIds();

    Stream<TagKey<T>> listTagIds();

    interface RegistryLookup<T> extends HolderLookup<T> {
        ResourceKey<? extends Registry<? extends T>> key();
    }

    interface Provider {
        <T> Optional<? extends RegistryLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> key);

        default <T> RegistryLookup<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
            return this.<T>lookup(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key.identifier()));
        }
    }
}
