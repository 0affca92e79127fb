/** Stand-in for Minecraft's ValueLists (intermediary class_7995). */
package net.minecraft;

import java.util.function.IntFunction;
import java.util.function.ToIntFunction;

/** Index-to-value lookups. */
public final class class_7995 {
    private class_7995() {
    }

    /** What an index outside the known ids maps to. */
    public enum class_7996 {
        /** The value with index 0. */
        field_41664,
        /** The nearest valid index. */
        field_41666
    }

    /** Looks values up by their id; the ids must be exactly 0..n-1. */
    public static <T> IntFunction<T> method_47914(ToIntFunction<T> idGetter, T[] values, class_7996 outOfBounds) {
        Object[] byId = new Object[values.length];
        for (T value : values) {
            int id = idGetter.applyAsInt(value);
            if (id < 0 || id >= values.length || byId[id] != null) {
                throw new IllegalArgumentException("Ids must be unique and within 0.." + (values.length - 1) + ": " + id);
            }
            byId[id] = value;
        }
        @SuppressWarnings("unchecked")
        IntFunction<T> lookup = index -> (T) byId[index < 0 || index >= byId.length
                ? (outOfBounds == class_7996.field_41664 ? 0 : Math.max(0, Math.min(index, byId.length - 1)))
                : index];
        return lookup;
    }
}
