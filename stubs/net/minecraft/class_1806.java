/** Stand-in for Minecraft's FilledMapItem (intermediary class_1806). */
package net.minecraft;

import org.jetbrains.annotations.Nullable;

public class class_1806 extends class_1792 {
    public class_1806(class_1793 settings) {
        super(settings);
    }

    /** The state of the map the stack's {@link class_9334#MAP_ID} names, or null. */
    public static @Nullable class_22 method_8001(class_1799 stack, class_1937 world) {
        Integer id = stack.method_58694(class_9334.MAP_ID);
        return id == null ? null : class_22.STATES.get(id);
    }
}
