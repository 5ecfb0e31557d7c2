/* Stand-in for the host (Minecraft): a set of holders, either listed directly or named by a tag, written from the mod's callers. */
package net.minecraft.core;

import java.util.List;
import java.util.stream.Stream;
import net.minecraft.tags.TagKey;

public interface HolderSet<T> {
    List<Holder<T>> contents();

    default Stream<Holder<T>> stream() {
        return contents().stream();
    }

    @SafeVarargs
    static <T> HolderSet<T> direct(Holder<T>... holders) {
        return new Direct<>(List.of(holders));
    }

    record Direct<T>(List<Holder<T>> contents) implements HolderSet<T> {
    }

    record Named<T>(TagKey<T> key, List<Holder<T>> contents) implements HolderSet<T> {
    }
}
