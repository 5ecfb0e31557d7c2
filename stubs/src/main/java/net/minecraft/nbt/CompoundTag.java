/* Stand-in for the host (Minecraft): a named-value tag (strings; ints and nested tags when read from data), written from the mod's callers. */
package net.minecraft.nbt;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

/**
 * Keeps values in insertion order, and only as strings, ints or nested tags; equality, copy and
 * the codec follow that, with copy duplicating nested tags so edits stay separate.
 */
public final class CompoundTag {
    /** As a JSON-like object: strings, ints and nested objects. */
    public static final Codec<CompoundTag> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, CompoundTag tag) {
            Map<String, T> out = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : tag.values.entrySet()) {
                Object v = e.getValue();
                out.put(e.getKey(), v instanceof CompoundTag c ? encodeStart(ops, c).getOrThrow()
                        : v instanceof String s ? ops.createString(s) : ops.createNumeric((Integer) v));
            }
            return DataResult.success(ops.createMap(out));
        }

        @Override
        public <T> DataResult<CompoundTag> parse(DynamicOps<T> ops, T input) {
            return ops.getMap(input).flatMap(m -> {
                CompoundTag tag = new CompoundTag();
                for (Map.Entry<String, T> e : m.entrySet()) {
                    T v = e.getValue();
                    Optional<String> s = ops.getStringValue(v).result();
                    if (s.isPresent()) tag.values.put(e.getKey(), s.get());
                    else if (ops.getMap(v).isSuccess()) tag.values.put(e.getKey(), parse(ops, v).getOrThrow());
                    else {
                        DataResult<Number> n = ops.getNumberValue(v);
                        if (n.isError()) return DataResult.error(() -> "Bad tag value for " + e.getKey() + ": " + v);
                        // Any other number is cut to int, so 2.5 is read as 2, and a list value
                        // gives an error, whereas the game's tag keeps doubles, longs and lists.
                        tag.values.put(e.getKey(), n.getOrThrow().intValue());
                    }
                }
                return DataResult.success(tag);
            });
        }
    };

    private final Map<String, Object> values = new LinkedHashMap<>();

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public boolean contains(String key) {
        return values.containsKey(key);
    }

    public Optional<String> getString(String key) {
        return values.get(key) instanceof String s ? Optional.of(s) : Optional.empty();
    }

    public String getStringOr(String key, String fallback) {
        return getString(key).orElse(fallback);
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    public CompoundTag copy() {
        CompoundTag c = new CompoundTag();
        values.forEach((k, v) -> c.values.put(k, v instanceof CompoundTag t ? t.copy() : v));
        return c;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag c && c.values.equals(values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        values.forEach((k, v) -> {
            if (sb.length() > 1) sb.append(',');
            sb.append(k).append(':').append(v instanceof String s ? '"' + s.replace("\"", "\\\"") + '"' : v);
        });
        return sb.append('}').toString();
    }
}
