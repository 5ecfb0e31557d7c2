/* Stand-in for the host (Minecraft): basic stream codecs over a netty ByteBuf, written from the mod's callers. */
package net.minecraft.network.codec;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import io.netty.buffer.ByteBuf;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class ByteBufCodecs {
    private static final int MAX_STRING_LENGTH = 32767;

    public static final StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);
    public static final StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of(ByteBufCodecs::writeVarInt, ByteBufCodecs::readVarInt);
    public static final StreamCodec<ByteBuf, String> STRING_UTF8 = stringUtf8(MAX_STRING_LENGTH);

    private ByteBufCodecs() {
    }

    public static void writeVarInt(ByteBuf buf, int value) {
        while ((value & ~0x7F) != 0) {
            buf.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buf.writeByte(value);
    }

    public static int readVarInt(ByteBuf buf) {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new IllegalArgumentException("VarInt too big");
            byte b = buf.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    /** VarInt byte length, then UTF-8 bytes; at most maxLength chars. */
    public static StreamCodec<ByteBuf, String> stringUtf8(int maxLength) {
        // Minecraft reports these size errors with netty's EncoderException or DecoderException;
        // this stub throws IllegalArgumentException here and in byteArray and list, so handlers
        // catching the netty types miss them.
        return StreamCodec.of((buf, s) -> {
            if (s.length() > maxLength) throw new IllegalArgumentException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
            byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
            writeVarInt(buf, bytes.length);
            buf.writeBytes(bytes);
        }, buf -> {
            int len = readVarInt(buf);
            if (len < 0 || len > (long) maxLength * 3) throw new IllegalArgumentException("String buffer too long: " + len + " > " + maxLength * 3L);
            if (len > buf.readableBytes()) throw new IllegalArgumentException("Not enough bytes for string: " + len);
            String s = buf.readCharSequence(len, StandardCharsets.UTF_8).toString();
            if (s.length() > maxLength) throw new IllegalArgumentException("String too long: " + s.length() + " > " + maxLength);
            return s;
        });
    }

    /** VarInt length, then the raw bytes; at most maxSize bytes. */
    public static StreamCodec<ByteBuf, byte[]> byteArray(int maxSize) {
        return StreamCodec.of((buf, bytes) -> {
            if (bytes.length > maxSize) throw new IllegalArgumentException("ByteArray with size " + bytes.length + " is bigger than allowed " + maxSize);
            writeVarInt(buf, bytes.length);
            buf.writeBytes(bytes);
        }, buf -> {
            int len = readVarInt(buf);
            if (len < 0 || len > maxSize) throw new IllegalArgumentException("ByteArray with size " + len + " is bigger than allowed " + maxSize);
            if (len > buf.readableBytes()) throw new IllegalArgumentException("Not enough bytes for array: " + len);
            byte[] bytes = new byte[len];
            buf.readBytes(bytes);
            return bytes;
        });
    }

    public static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list() {
        return list(Integer.MAX_VALUE);
    }

    /** VarInt count, then each element; decoding more than maxSize elements fails. */
    public static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list(int maxSize) {
        return element -> StreamCodec.of((buf, list) -> {
            if (list.size() > maxSize) throw new IllegalArgumentException(list.size() + " elements exceeded max size of: " + maxSize);
            writeVarInt(buf, list.size());
            for (V v : list) element.encode(buf, v);
        }, buf -> {
            int n = readVarInt(buf);
            if (n < 0 || n > maxSize) throw new IllegalArgumentException(n + " elements exceeded max size of: " + maxSize);
            List<V> out = new ArrayList<>(Math.min(n, 65536));
            for (int i = 0; i < n; i++) out.add(element.decode(buf));
            return out;
        });
    }

    /** Sends the value as the JSON text of its Codec. */
    public static <V> StreamCodec<ByteBuf, V> fromCodec(Codec<V> codec) {
        // Minecraft's fromCodec writes the value as an NBT tag; this stub writes the codec's JSON
        // output as a length-prefixed string, so the bytes on the wire differ.
        StreamCodec<ByteBuf, String> text = stringUtf8(Integer.MAX_VALUE / 3);
        return StreamCodec.of((buf, v) -> text.encode(buf, codec.encodeStart(JsonOps.INSTANCE, v)
                        .getOrThrow(e -> new IllegalArgumentException("Failed to encode: " + e + " " + v)).toString()),
                buf -> {
                    JsonElement json = JsonParser.parseString(text.decode(buf));
                    return codec.parse(JsonOps.INSTANCE, json).getOrThrow(e -> new IllegalArgumentException("Failed to decode: " + e + " " + json));
                });
    }
}
