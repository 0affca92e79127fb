/** Stand-in for Minecraft's StringIdentifiable (intermediary class_3542): a value with a serialized name. */
package net.minecraft;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

public interface class_3542 {
    /** asString */
    String method_15434();

    /** createCodec: the codec of an enum by {@link #method_15434()} names. */
    static <E extends Enum<E> & class_3542> class_7292<E> method_28140(Supplier<E[]> values) {
        return new class_7292<>(values.get());
    }

    /** Stand-in for StringIdentifiable.EnumCodec: an unknown name fails to decode. */
    final class class_7292<E extends Enum<E> & class_3542> implements Codec<E> {
        private final Map<String, E> byName = new LinkedHashMap<>();

        private class_7292(E[] values) {
            for (E value : values) {
                byName.put(value.method_15434(), value);
            }
        }

        @Override
        public <T> DataResult<Pair<E, T>> decode(DynamicOps<T> ops, T input) {
            return Codec.STRING.parse(ops, input).flatMap(name -> byName.containsKey(name)
                    ? DataResult.success(Pair.of(byName.get(name), input))
                    : DataResult.error(() -> "Unknown element name: " + name + ", expected one of " + byName.keySet()));
        }

        @Override
        public <T> DataResult<T> encode(E input, DynamicOps<T> ops, T prefix) {
            return Codec.STRING.encode(input.method_15434(), ops, prefix);
        }
    }
}
