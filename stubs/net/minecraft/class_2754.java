/** Stand-in for Minecraft's EnumProperty (intermediary class_2754). */
package net.minecraft;

import java.util.List;

public final class class_2754<T extends Enum<T> & class_3542> extends class_2769<T> {
    private class_2754(String name, Class<T> type, List<T> values) {
        super(name, type, values);
    }

    /** All constants of {@code type}, or only {@code values} when given. */
    @SafeVarargs
    public static <T extends Enum<T> & class_3542> class_2754<T> method_11850(String name, Class<T> type, T... values) {
        return new class_2754<>(name, type, values.length == 0 ? List.of(type.getEnumConstants()) : List.of(values));
    }
}
