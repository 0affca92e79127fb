/** Stand-in for Minecraft's Keyboard (intermediary class_309). */
package net.minecraft;

/** Routes key events: to the open screen if there is one, otherwise to the key bindings. */
public class class_309 {
    private final class_310 client;

    public class_309(class_310 client) {
        this.client = client;
    }

    /** onKey: action 1 = press, 2 = repeat, 0 = release. Only presses count for key bindings. */
    public void method_1466(long window, int key, int scancode, int action, int modifiers) {
        if (window != client.method_22683().method_4490() || action == 0) {
            return;
        }
        class_437 screen = client.field_1755;
        if (screen != null) {
            screen.method_25404(key, scancode, modifiers);
        } else if (action == 1) {
            class_304.press(class_3675.class_307.field_1668, key);
        }
    }
}
