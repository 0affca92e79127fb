/** Stand-in for Minecraft's InputUtil (intermediary class_3675). */
package net.minecraft;

/**
 * Has no SCANCODE type here, unlike Minecraft's InputUtil.Type.
 */
public final class class_3675 {
    private class_3675() {
    }

    /** Stand-in for InputUtil.Type: what a key code counts in. */
    public enum class_307 {
        /** KEYSYM: GLFW key codes */
        field_1668,
        /** MOUSE: mouse buttons (0 left, 1 right, 2 middle) */
        field_1672
    }
}
