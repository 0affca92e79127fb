/** Stand-in for Minecraft's Registry (intermediary class_2378). */
package net.minecraft;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.Optional;
import org.jetbrains.annotations.Nullable;

public interface class_2378<T> extends class_7225<T> {
    /**
     * Any registry that is not a class_2370 fails the cast here; the game takes any mutable
     * registry.
     */
    static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T value) {
        ((class_2370<V>) registry).add(id, value);
        return value;
    }

    static <V, T extends V> T method_39197(class_2378<V> registry, class_5321<V> key, T value) {
        return method_10230(registry, key.method_29177(), value);
    }

    class_5321<? extends class_2378<T>> method_30517();

    @Nullable class_2960 method_10221(T value);

    Optional<T> method_17966(class_2960 id);

    /** The tag's entries, if the tag has been defined. */
    Optional<class_6885.class_6888<T>> method_46733(class_6862<T> tag);

    /** Encodes entries by id; unknown ids and unregistered values are errors. */
    default Codec<T> method_39673() {
        return class_2960.field_25139.flatXmap(
                id -> method_17966(id).map(DataResult::success)
                        .orElseGet(() -> DataResult.error(() -> "Unknown registry key in " + method_30517() + ": " + id)),
                value -> {
                    class_2960 id = method_10221(value);
                    return id != null ? DataResult.success(id)
                            : DataResult.error(() -> "Unregistered value in " + method_30517() + ": " + value);
                });
    }
}
