/*
 * Collects StreamCodec instances over FriendlyByteBuf, each pairing a writer with its matching
 * reader so encode and decode stay symmetric. Fixed codecs cover ints, booleans, text, components
 * and item stacks. Factories build bounded strings, byte arrays and lists from an element codec.
 */
package dev.meltevel.corerpg.quests.network.compat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * Common stream codecs over {@link FriendlyByteBuf}.
 */
public final class ByteBufCodecs {
    public static final StreamCodec<FriendlyByteBuf, Integer> VAR_INT =
            StreamCodec.of(FriendlyByteBuf::m_130130_, FriendlyByteBuf::m_130242_);
    public static final StreamCodec<FriendlyByteBuf, Boolean> BOOL =
            StreamCodec.of(FriendlyByteBuf::writeBoolean, FriendlyByteBuf::readBoolean);
    /**
     * The 32767 limit is applied on both the write and the read side.
     */
    public static final StreamCodec<FriendlyByteBuf, String> STRING_UTF8 = stringUtf8(32767);
    public static final StreamCodec<FriendlyByteBuf, Component> COMPONENT =
            StreamCodec.of(FriendlyByteBuf::m_130083_, FriendlyByteBuf::m_130238_);
    public static final StreamCodec<FriendlyByteBuf, ItemStack> ITEM_STACK =
            StreamCodec.of((buf, stack) -> buf.m_130055_(stack), FriendlyByteBuf::m_130267_);
    /**
     * A decoded list of stacks may hold at most 4096 elements.
     */
    public static final StreamCodec<FriendlyByteBuf, List<ItemStack>> ITEM_STACK_LIST =
            list(ITEM_STACK, 4096);

    private ByteBufCodecs() {
    }

    public static StreamCodec<FriendlyByteBuf, String> stringUtf8(int maxLength) {
        return StreamCodec.of((buf, s) -> buf.m_130072_(s, maxLength), buf -> buf.m_130136_(maxLength));
    }

    public static StreamCodec<FriendlyByteBuf, byte[]> byteArray(int maxLength) {
        // Only the read side applies maxLength; the writer reference takes no limit.
        return StreamCodec.of(FriendlyByteBuf::m_130087_, buf -> buf.m_130101_(maxLength));
    }

    /**
     * Writes the element count with the same method VAR_INT uses, then each element in order;
     * decoding reads the count back and then that many elements.
     */
    public static <V> StreamCodec<FriendlyByteBuf, List<V>> list(StreamCodec<FriendlyByteBuf, V> element, int maxSize) {
        return StreamCodec.of(
                (buf, values) -> {
                    buf.m_130130_(values.size());
                    for (V value : values) {
                        element.encode(buf, value);
                    }
                },
                buf -> {
                    int size = buf.m_130242_();
                    // Checked before allocating, so a corrupt count such as 1,000,000 against a
                    // limit of 4096 throws instead of sizing a huge ArrayList; negative counts are
                    // rejected too.
                    if (size < 0 || size > maxSize) {
                        throw new IllegalArgumentException("List of " + size + " elements is over the limit of " + maxSize);
                    }
                    List<V> out = new ArrayList<>(size);
                    for (int i = 0; i < size; i++) {
                        out.add(element.decode(buf));
                    }
                    return out;
                });
    }

    /** Curried form of {@code list(element, maxSize)}. */
    public static <V> Function<StreamCodec<FriendlyByteBuf, V>,
            StreamCodec<FriendlyByteBuf, List<V>>> list(int maxSize) {
        // Lets one size limit be fixed and then applied to several element codecs, e.g.
        // list(64).apply(VAR_INT).
        return element -> list(element, maxSize);
    }
}
