/* Stand-in for the host (Minecraft): the set of registries a server/level sees, written from the mod's callers. */
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** The given (dynamic) registries, then the built-in ones. */
public class RegistryAccess implements HolderLookup.Provider {
    private final Map<Identifier, Registry<?>> registries = new LinkedHashMap<>();

    public RegistryAccess(Registry<?>... dynamic) {
        for (Registry<?> r : dynamic) registries.put(r.key().identifier(), r);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> Optional<Registry<T>> lookup(ResourceKey<? extends Registry<? extends T>> key) {
        Registry<?> r = registries.get(key.identifier());
        return Optional.ofNullable((Registry<T>) (r != null ? r : BuiltInRegistries.byKey(key.identifier())));
    }

    @Override
    public <T> Registry<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
        return this.<T>lookup(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key.identifier()));
    }
}
