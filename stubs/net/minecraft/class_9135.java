/** Stand-in for Minecraft's PacketCodecs (intermediary class_9135). */
package net.minecraft;

import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.IntFunction;
import java.util.function.ToIntFunction;

/** The basic wire codecs. */
public final class class_9135 {
    public static final class_9139<ByteBuf, Boolean> field_48547 =
            class_9139.method_56437(ByteBuf::writeBoolean, ByteBuf::readBoolean);
    public static final class_9139<ByteBuf, Integer> field_49675 =
            class_9139.method_56437(ByteBuf::writeInt, ByteBuf::readInt);
    public static final class_9139<ByteBuf, Integer> field_48550 = class_9139.method_56437((buf, value) -> {
        int v = value;
        while ((v & ~0x7F) != 0) {
            buf.writeByte(v & 0x7F | 0x80);
            v >>>= 7;
        }
        buf.writeByte(v);
    }, buf -> (int) readVar(buf, 5));
    public static final class_9139<ByteBuf, Long> field_48551 = class_9139.method_56437((buf, value) -> {
        long v = value;
        while ((v & ~0x7FL) != 0) {
            buf.writeByte((int) (v & 0x7F) | 0x80);
            v >>>= 7;
        }
        buf.writeByte((int) v);
    }, buf -> readVar(buf, 10));
    public static final class_9139<ByteBuf, String> field_48554 = method_56364(32767);

    private class_9135() {
    }

    private static long readVar(ByteBuf buf, int maxBytes) {
        long value = 0;
        for (int i = 0; ; i++) {
            if (i >= maxBytes) {
                throw new IllegalStateException("VarInt too big (more than " + maxBytes + " bytes)");
            }
            byte b = buf.readByte();
            value |= (long) (b & 0x7F) << (7 * i);
            if ((b & 0x80) == 0) {
                return value;
            }
        }
    }

    private static int readCount(ByteBuf buf, int max, String what) {
        int count = field_48550.decode(buf);
        if (count < 0 || count > max) {
            throw new IllegalStateException(what + " length " + count + " is out of range 0.." + max);
        }
        return count;
    }

    /** A UTF-8 string of at most {@code maxLength} characters, prefixed by its byte length. */
    public static class_9139<ByteBuf, String> method_56364(int maxLength) {
        int maxBytes = (int) Math.min(Integer.MAX_VALUE, maxLength * 3L);
        return class_9139.method_56437((buf, value) -> {
            if (value.length() > maxLength) {
                // Oversized or malformed strings throw IllegalArgumentException or
                // IllegalStateException in this stub, where Minecraft throws Netty's
                // EncoderException and DecoderException.
                throw new IllegalArgumentException("String too long (" + value.length() + " > " + maxLength + ")");
            }
            byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
            if (bytes.length > maxBytes) {
                throw new IllegalArgumentException("String too long (" + bytes.length + " bytes > " + maxBytes + ")");
            }
            field_48550.encode(buf, bytes.length);
            buf.writeBytes(bytes);
        }, buf -> {
            int length = readCount(buf, maxBytes, "String byte");
            if (length > buf.readableBytes()) {
                throw new IllegalStateException("String of " + length + " bytes exceeds the readable bytes");
            }
            String value = buf.readCharSequence(length, StandardCharsets.UTF_8).toString();
            if (value.length() > maxLength) {
                throw new IllegalStateException("String too long (" + value.length() + " > " + maxLength + ")");
            }
            return value;
        });
    }

    /** A value sent as its VarInt index. */
    public static <T> class_9139<ByteBuf, T> method_56375(IntFunction<T> byIndex, ToIntFunction<T> toIndex) {
        return field_48550.method_56432(byIndex::apply, toIndex::applyAsInt);
    }

    /** A presence flag followed by the value. */
    public static <B extends ByteBuf, V> class_9139<B, Optional<V>> method_56382(class_9139<B, V> codec) {
        return class_9139.method_56437((buf, value) -> {
            buf.writeBoolean(value.isPresent());
            value.ifPresent(v -> codec.encode(buf, v));
        }, buf -> buf.readBoolean() ? Optional.of(codec.decode(buf)) : Optional.empty());
    }

    /** A registered value, sent as its registry id. */
    public static <T> class_9139<class_9129, T> method_56365(class_5321<? extends class_2378<T>> registryKey) {
        // The value goes out as its identifier, looked up in the static registries; Minecraft
        // sends its raw numeric id, taken from the registries the buffer carries.
        return class_9139.method_56437((buf, value) -> {
            class_2960 id = registry(registryKey).method_10221(value);
            if (id == null) {
                throw new IllegalArgumentException("Can't find id for '" + value + "' in " + registryKey);
            }
            class_2960.field_48267.encode(buf, id);
        }, buf -> {
            class_2960 id = class_2960.field_48267.decode(buf);
            T value = registry(registryKey).get(id);
            if (value == null) {
                throw new IllegalStateException("Unknown id " + id + " in " + registryKey);
            }
            return value;
        });
    }

    @SuppressWarnings("unchecked")
    private static <T> class_2370<T> registry(class_5321<? extends class_2378<T>> key) {
        class_2370<T> registry = (class_2370<T>) class_7923.REGISTRIES.get(key.method_29177());
        if (registry == null) {
            throw new IllegalStateException("Unknown registry " + key.method_29177());
        }
        return registry;
    }

    /** A list of at most {@code maxSize} elements, prefixed by its size. */
    public static <B extends ByteBuf, V> class_9139.class_9140<B, V, List<V>> method_58000(int maxSize) {
        return codec -> class_9139.method_56437((buf, list) -> {
            if (list.size() > maxSize) {
                throw new IllegalArgumentException("List too long (" + list.size() + " > " + maxSize + ")");
            }
            field_48550.encode(buf, list.size());
            list.forEach(element -> codec.encode(buf, element));
        }, buf -> {
            int size = readCount(buf, maxSize, "List");
            List<V> list = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                list.add(codec.decode(buf));
            }
            return list;
        });
    }

    /** Sends a value through its data codec, as JSON text; encoding and decoding errors are thrown. */
    public static <T> class_9139<ByteBuf, T> method_57987(Codec<T> codec) {
        // The value travels as JSON text here, while Minecraft's version of this codec writes it
        // as NBT through NbtOps, with a size limit.
        class_9139<ByteBuf, String> text = method_56364(Integer.MAX_VALUE / 3);
        return class_9139.method_56437(
                (buf, value) -> text.encode(buf, codec.encodeStart(JsonOps.INSTANCE, value).getOrThrow().toString()),
                buf -> codec.parse(JsonOps.INSTANCE, JsonParser.parseString(text.decode(buf))).getOrThrow());
    }
}
