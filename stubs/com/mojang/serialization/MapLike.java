/** Stand-in for DataFixerUpper's MapLike: read access to a map-shaped value by string key. */
package com.mojang.serialization;

import org.jetbrains.annotations.Nullable;

@FunctionalInterface
public interface MapLike<T> {
    @Nullable
    T get(String key);
}
