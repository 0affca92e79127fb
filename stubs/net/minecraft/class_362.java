/** Stand-in for Minecraft's AbstractParentElement (intermediary class_362). */
package net.minecraft;

import org.jetbrains.annotations.Nullable;

/** Keeps which child has the focus; focusing one unfocuses the previous one. */
public abstract class class_362 implements class_4069 {
    private @Nullable class_364 focused;

    @Override
    public @Nullable class_364 method_25399() {
        return focused;
    }

    @Override
    public void method_25395(@Nullable class_364 focused) {
        if (this.focused != null && this.focused != focused) {
            this.focused.method_25365(false);
        }
        if (focused != null) {
            focused.method_25365(true);
        }
        this.focused = focused;
    }

    @Override
    public boolean method_25370() {
        return focused != null;
    }

    @Override
    public void method_25365(boolean focused) {
        if (!focused) {
            method_25395(null);
        }
    }
}
