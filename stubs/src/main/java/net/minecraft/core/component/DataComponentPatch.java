/* Stand-in for the host (Minecraft): the components an item stack adds to / removes from its item's defaults. */
package net.minecraft.core.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

public final class DataComponentPatch {
    public static final DataComponentPatch EMPTY = new DataComponentPatch(Map.of());

    /** JSON object "ns:type" -> value, and "!ns:type" -> {} for a removed default; components without a codec are left out. */
    public static final Codec<DataComponentPatch> CODEC = new Codec<>() {
        @Override
        @SuppressWarnings("unchecked")
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, DataComponentPatch patch) {
            Map<String, T> out = new LinkedHashMap<>();
            for (Map.Entry<DataComponentType<?>, Optional<?>> e : patch.map.entrySet()) {
                DataComponentType<Object> type = (DataComponentType<Object>) e.getKey();
                Identifier id = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type);
                if (id == null || type.codec() == null) continue;
                if (e.getValue().isEmpty()) {
                    out.put("!" + id, ops.createMap(Map.of()));
                    continue;
                }
                DataResult<T> v = type.codec().encodeStart(ops, e.getValue().get());
                if (v.isError()) return v.mapError(m -> id + ": " + m);
                out.put(id.toString(), v.getOrThrow());
            }
            return DataResult.success(ops.createMap(out));
        }

        @Override
        public <T> DataResult<DataComponentPatch> parse(DynamicOps<T> ops, T input) {
            return ops.getMap(input).flatMap(m -> {
                Map<DataComponentType<?>, Optional<?>> out = new LinkedHashMap<>();
                for (Map.Entry<String, T> e : m.entrySet()) {
                    boolean removed = e.getKey().startsWith("!");
                    Identifier id = Identifier.tryParse(removed ? e.getKey().substring(1) : e.getKey());
                    DataComponentType<?> type = id == null ? null : BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(id);
                    if (type == null || type.codec() == null) return DataResult.error(() -> "Unknown component type: " + e.getKey());
                    if (removed) {
                        out.put(type, Optional.empty());
                        continue;
                    }
                    DataResult<?> v = type.codec().parse(ops, e.getValue());
                    if (v.isError()) return DataResult.error(() -> id + ": " + v.errorMessage().get());
                    out.put(type, Optional.of(v.getOrThrow()));
                }
                return DataResult.success(new DataComponentPatch(out));
            });
        }
    };

    /** VarInt count, then per entry: id, a present flag, and the value through the type's stream codec. */
    public static final StreamCodec<RegistryFriendlyByteBuf, DataComponentPatch> STREAM_CODEC = StreamCodec.of((buf, patch) -> {
        // The patch is sent as one list of identifier plus present flag per entry. Minecraft's
        // wire format instead writes separate added and removed counts and sends types by network
        // id, so the bytes differ from the game's.
        Map<DataComponentType<?>, Optional<?>> sent = new LinkedHashMap<>(patch.map);
        sent.keySet().removeIf(t -> t.streamCodec() == null || BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(t) == null);
        ByteBufCodecs.writeVarInt(buf, sent.size());
        sent.forEach((type, value) -> {
            Identifier.STREAM_CODEC.encode(buf, BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type));
            buf.writeBoolean(value.isPresent());
            value.ifPresent(v -> encodeValue(buf, type, v));
        });
    }, buf -> {
        int n = ByteBufCodecs.readVarInt(buf);
        Map<DataComponentType<?>, Optional<?>> out = new LinkedHashMap<>();
        for (int i = 0; i < n; i++) {
            Identifier id = Identifier.STREAM_CODEC.decode(buf);
            DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(id);
            if (type == null || type.streamCodec() == null) throw new IllegalArgumentException("Unknown component type: " + id);
            out.put(type, buf.readBoolean() ? Optional.of(type.streamCodec().decode(buf)) : Optional.empty());
        }
        return new DataComponentPatch(out);
    });

    @SuppressWarnings("unchecked")
    private static <T> void encodeValue(RegistryFriendlyByteBuf buf, DataComponentType<T> type, Object value) {
        type.streamCodec().encode(buf, (T) value);
    }

    private final Map<DataComponentType<?>, Optional<?>> map;

    DataComponentPatch(Map<DataComponentType<?>, Optional<?>> map) {
        this.map = Collections.unmodifiableMap(map);
    }

    public boolean isEmpty() {
        return map.isEmpty();
    }

    public int size() {
        return map.size();
    }

    /** The patch entry for a type: null if untouched, Optional.empty() if removed. */
    @SuppressWarnings("unchecked")
    public <T> Optional<? extends T> get(DataComponentType<? extends T> type) {
        return (Optional<? extends T>) map.get(type);
    }

    public Set<Map.Entry<DataComponentType<?>, Optional<?>>> entrySet() {
        return map.entrySet();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DataComponentPatch p && p.map.equals(map);
    }

    @Override
    public int hashCode() {
        return map.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        map.forEach((t, v) -> {
            if (sb.length() > 1) sb.append(", ");
            sb.append(v.isPresent() ? "" : "!").append(t);
            v.ifPresent(x -> sb.append("=>").append(x));
        });
        return sb.append('}').toString();
    }
}
