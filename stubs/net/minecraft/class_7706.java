/** Stand-in for Minecraft's ItemGroups (intermediary class_7706). */
package net.minecraft;

/** The creative tab keys. */
public final class class_7706 {
    /** The "Tools & Utilities" tab. */
    public static final class_5321<class_1761> field_41060 = class_5321.method_29179(
            class_5321.method_29180(class_2960.method_60656("item_group")), class_2960.method_60656("tools_and_utilities"));

    private class_7706() {
    }
}
