/** Stand-in for Minecraft's ItemTags (intermediary class_3489). Members come from the item registry. */
package net.minecraft;

public final class class_3489 {
    public static final class_6862<class_1792> field_15539 =
            class_6862.method_40092(class_7924.field_41197, class_2960.method_60656("logs"));

    private class_3489() {
    }

    /** Vanilla default: the item forms of the blocks in the LOGS block tag. */
    static void defaults() {
        class_7923.field_41178.setTag(field_15539, class_7923.field_41175.values().stream()
                .filter(block -> class_7923.field_41175.isIn(block, class_3481.field_15475))
                .map(class_2248::method_8389).filter(item -> item != class_1802.field_8162).toList());
    }
}
