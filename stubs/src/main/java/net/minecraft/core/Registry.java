/* Stand-in for the host (Minecraft): a registry mapping ids to values, with tags, written from the mod's callers. */
package net.minecraft.core;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import org.jetbrains.annotations.Nullable;

public class Registry<T> implements HolderLookup.RegistryLookup<T>, Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<Identifier, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final Map<TagKey<T>, Set<Holder.Reference<T>>> tags = new LinkedHashMap<>();
    /** Class whose static init registers the vanilla content; loaded on first lookup. */
    @Nullable
    private String bootstrapClass;

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this(key, null);
    }

    public Registry(ResourceKey<? extends Registry<T>> key, @Nullable String bootstrapClass) {
        this.key = key;
        this.bootstrapClass = bootstrapClass;
    }

    /**
     * Runs the named class's static initialiser once, on the first read rather than at startup as
     * Minecraft does; if that class cannot be found, the registry stays without that content and
     * no error is raised.
     */
    private void bootstrap() {
        String cls = bootstrapClass;
        if (cls == null) return;
        bootstrapClass = null;
        try {
            Class.forName(cls, true, Registry.class.getClassLoader());
        } catch (ClassNotFoundException ignored) {
            // that content is not part of this stand-in
        }
    }

    public static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
        return register(registry, ResourceKey.create(registry.key, id), value);
    }

    /**
     * There is no freeze check here, so values can be registered at any time; Minecraft's
     * registries throw once they are frozen after startup.
     */
    public static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
        registry.registerHolder(key, value);
        return value;
    }

    private Holder.Reference<T> registerHolder(ResourceKey<T> key, T value) {
        if (byId.containsKey(key.identifier())) throw new IllegalStateException("Adding duplicate key '" + key + "' to registry");
        if (byValue.containsKey(value)) throw new IllegalStateException("Adding duplicate value '" + value + "' to registry " + this.key);
        Holder.Reference<T> ref = new Holder.Reference<>(this, key, value);
        byId.put(key.identifier(), ref);
        byValue.put(value, ref);
        return ref;
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    @Nullable
    public T getValue(@Nullable Identifier id) {
        bootstrap();
        Holder.Reference<T> ref = id == null ? null : byId.get(id);
        return ref == null ? null : ref.value();
    }

    @Nullable
    public T getValue(@Nullable ResourceKey<T> key) {
        return key == null ? null : getValue(key.identifier());
    }

    public Optional<T> getOptional(@Nullable Identifier id) {
        return Optional.ofNullable(getValue(id));
    }

    public boolean containsKey(Identifier id) {
        bootstrap();
        return byId.containsKey(id);
    }

    /** The id of a registered value, or null. */
    @Nullable
    public Identifier getKey(T value) {
        bootstrap();
        Holder.Reference<T> ref = byValue.get(value);
        return ref == null ? null : ref.key().identifier();
    }

    public Set<Identifier> keySet() {
        bootstrap();
        return Collections.unmodifiableSet(byId.keySet());
    }

    public int size() {
        bootstrap();
        return byId.size();
    }

    public Stream<T> stream() {
        bootstrap();
        return byId.values().stream().map(Holder.Reference::value);
    }

    @Override
    public Iterator<T> iterator() {
        return stream().toList().iterator();
    }

    public Optional<Holder.Reference<T>> get(Identifier id) {
        bootstrap();
        return Optional.ofNullable(byId.get(id));
    }

    public Optional<Holder.Reference<T>> get(ResourceKey<T> key) {
        return get(key.identifier());
    }

    /** The registered holder of a value, or a direct holder when it is not registered. */
    public Holder<T> wrapAsHolder(T value) {
        bootstrap();
        Holder.Reference<T> ref = byValue.get(value);
        return ref != null ? ref : Holder.direct(value);
    }

    @Override
    public Stream<ResourceKey<T>> listElementIds() {
        bootstrap();
        return byId.values().stream().map(Holder.Reference::key);
    }

    // ---- tags ----

    @Override
    public Stream<TagKey<T>> listTagIds() {
        bootstrap();
        return tags.keySet().stream();
    }

    /** The tag, if any value was bound to it. */
    public Optional<HolderSet.Named<T>> get(TagKey<T> tag) {
        bootstrap();
        Set<Holder.Reference<T>> set = tags.get(tag);
        return set == null ? Optional.empty() : Optional.of(new HolderSet.Named<>(tag, List.copyOf(set)));
    }

    /** Stand-in hook for filling tags (vanilla content and data): adds registered values to a tag. */
    @SafeVarargs
    public final void addToTag(TagKey<T> tag, T... values) {
        // Tags are filled only through this call. An unregistered value throws
        // IllegalArgumentException, and a call with no values still creates an empty tag that
        // get(TagKey) then returns.
        Set<Holder.Reference<T>> set = tags.computeIfAbsent(tag, t -> new LinkedHashSet<>());
        for (T v : values) {
            Holder.Reference<T> ref = byValue.get(v);
            if (ref == null) throw new IllegalArgumentException("Unregistered value " + v + " for tag " + tag.location());
            set.add(ref);
        }
    }

    boolean isInTag(TagKey<T> tag, Holder.Reference<T> ref) {
        bootstrap();
        Set<Holder.Reference<T>> set = tags.get(tag);
        return set != null && set.contains(ref);
    }

    Stream<TagKey<T>> tagsOf(Holder.Reference<T> ref) {
        bootstrap();
        return tags.entrySet().stream().filter(e -> e.getValue().contains(ref)).map(Map.Entry::getKey);
    }

    @Override
    public String toString() {
        return "Registry[" + key.identifier() + "]";
    }
}
