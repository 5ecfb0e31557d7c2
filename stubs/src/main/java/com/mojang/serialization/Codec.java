/* Stand-in for the host's serialization library (DFU): a two-way converter between values and a data format. */
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Function;

/**
 * Unlike DFU's Codec, which also offers encode onto a prefix and decode returning the value with
 * the unread rest, this stub has only encodeStart and parse.
 */
public interface Codec<A> {
    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input);

    <T> DataResult<A> parse(DynamicOps<T> ops, T input);

    Codec<String> STRING = Codecs.of((ops, v) -> DataResult.success(ops.createString(v)), DynamicOps::getStringValue);
    Codec<Integer> INT = Codecs.of((ops, v) -> DataResult.success(ops.createNumeric(v)), (ops, in) -> ops.getNumberValue(in).map(Number::intValue));

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return flatXmap(a -> DataResult.success(to.apply(a)), s -> DataResult.success(from.apply(s)));
    }

    default <S> Codec<S> comapFlatMap(Function<? super A, DataResult<S>> to, Function<? super S, ? extends A> from) {
        return flatXmap(to, s -> DataResult.success(from.apply(s)));
    }

    default <S> Codec<S> flatXmap(Function<? super A, DataResult<S>> to, Function<? super S, DataResult<? extends A>> from) {
        Codec<A> self = this;
        return Codecs.of((ops, s) -> from.apply(s).flatMap(a -> self.encodeStart(ops, (A) a)),
                (ops, in) -> self.parse(ops, in).flatMap(to));
    }

    default MapCodec<A> fieldOf(String name) {
        return MapCodec.field(name, this);
    }

    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        return MapCodec.optionalField(name, this);
    }

    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return optionalFieldOf(name).xmap(o -> o.orElse(defaultValue),
                a -> a.equals(defaultValue) ? Optional.empty() : Optional.of(a));
    }
}

/** The implementations behind Codec's static members. */
final class Codecs {
    interface Enc<A> {
        DataResult<Object> apply(DynamicOps<Object> ops, A value);
    }

    interface Dec<A> {
        DataResult<A> apply(DynamicOps<Object> ops, Object input);
    }

    @SuppressWarnings("unchecked")
    static <A> Codec<A> of(Enc<A> enc, Dec<A> dec) {
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
                return (DataResult<T>) enc.apply((DynamicOps<Object>) ops, input);
            }

            @Override
            public <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
                return dec.apply((DynamicOps<Object>) ops, input);
            }
        };
    }
}
