/* Stand-in for the host (Minecraft): a value that may be a registered registry entry, written from the mod's callers. */
package net.minecraft.core;

import java.util.stream.Stream;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    T value();

    boolean is(Identifier id);

    boolean is(ResourceKey<T> key);

    boolean is(TagKey<T> tag);

    Stream<TagKey<T>> tags();

    static <T> Holder<T> direct(T value) {
        return new Direct<>(value);
    }

    /** A bare value outside any registry: no id, no tags. */
    record Direct<T>(T value) implements Holder<T> {
        @Override public boolean is(Identifier id) { return false; }
        @Override public boolean is(ResourceKey<T> key) { return false; }
        @Override public boolean is(TagKey<T> tag) { return false; }
        @Override public Stream<TagKey<T>> tags() { return Stream.empty(); }
    }

    /** A registered entry; tags are read from its registry. */
    final class Reference<T> implements Holder<T> {
        private final Registry<T> owner;
        private final ResourceKey<T> key;
        private final T value;

        Reference(Registry<T> owner, ResourceKey<T> key, T value) {
            this.owner = owner;
            this.key = key;
            this.value = value;
        }

        public ResourceKey<T> key() {
            return key;
        }

        @Override public T value() { return value; }
        @Override public boolean is(Identifier id) { return key.identifier().equals(id); }
        @Override public boolean is(ResourceKey<T> other) { return key.equals(other); }
        @Override public boolean is(TagKey<T> tag) { return owner.isInTag(tag, this); }
        @Override public Stream<TagKey<T>> tags() { return owner.tagsOf(this); }

        @Override
        public String toString() {
            return "Reference{" + key + "=" + value + "}";
        }
    }
}
