/** Stand-in for Minecraft's NbtCompound (intermediary class_2487): string keys to NBT values. */
package net.minecraft;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import org.jetbrains.annotations.Nullable;

public class class_2487 implements class_2520 {
    /** CODEC: any map-shaped input, converted to NBT. */
    public static final Codec<class_2487> field_25128 = new Codec<>() {
        @Override
        public <T> DataResult<Pair<class_2487, T>> decode(DynamicOps<T> ops, T input) {
            class_2520 nbt = ops.convertTo(class_2509.field_11560, input);
            return nbt instanceof class_2487 c ? DataResult.success(Pair.of(nbt == input ? c.method_10553() : c, input))
                    : DataResult.error(() -> "Not a compound tag: " + nbt);
        }

        @Override
        public <T> DataResult<T> encode(class_2487 input, DynamicOps<T> ops, T prefix) {
            return ops.mergeToPrimitive(prefix, class_2509.field_11560.convertTo(ops, input.method_10553()));
        }
    };

    /**
     * Keys keep their insertion order here, while the game's compound holds them in a HashMap with
     * no set order.
     */
    private final Map<String, class_2520> entries = new LinkedHashMap<>();

    /** getKeys */
    public Set<String> method_10541() {
        return entries.keySet();
    }

    /** get */
    @Nullable
    public class_2520 method_10580(String key) {
        return entries.get(key);
    }

    /** put: returns the previous value. */
    @Nullable
    public class_2520 method_10566(String key, class_2520 value) {
        return entries.put(key, Objects.requireNonNull(value));
    }

    /** putInt */
    public void method_10569(String key, int value) {
        method_10566(key, new class_2497(value));
    }

    /** getInt: the numeric value at {@code key}, or {@code fallback}. */
    public int method_68083(String key, int fallback) {
        class_2520 value = entries.get(key);
        return value == null ? fallback
                : class_2509.field_11560.getNumberValue(value).result().map(Number::intValue).orElse(fallback);
    }

    /** getListOrEmpty: the list at {@code key}, or a new empty list. */
    public class_2499 method_68569(String key) {
        return entries.get(key) instanceof class_2499 list ? list : new class_2499();
    }

    /** copy (deep). */
    public class_2487 method_10553() {
        class_2487 copy = new class_2487();
        entries.forEach((k, v) -> copy.entries.put(k, v.method_10707()));
        return copy;
    }

    @Override
    public class_2520 method_10707() {
        return method_10553();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2487 other && entries.equals(other.entries);
    }

    @Override
    public int hashCode() {
        return entries.hashCode();
    }

    @Override
    public String toString() {
        // This gives Map's {key=value} text, not the SNBT text the game prints.
        return entries.toString();
    }
}
