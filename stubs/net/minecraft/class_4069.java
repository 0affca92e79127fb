/** Stand-in for Minecraft's ParentElement (intermediary class_4069). */
package net.minecraft;

import java.util.List;
import org.jetbrains.annotations.Nullable;

/** An element made of child elements: clicks and scrolls go to the child under the mouse, keys to the focused one. */
public interface class_4069 extends class_364 {
    /** children */
    List<? extends class_364> method_25396();

    /** getFocused */
    @Nullable class_364 method_25399();

    /** setFocused */
    void method_25395(@Nullable class_364 focused);

    @Override
    default boolean method_25402(double mouseX, double mouseY, int button) {
        // Each child in turn is offered the click until one takes it, and no dragging starts; the
        // game gives the click only to the first child under the mouse and starts dragging on the
        // left button.
        for (class_364 child : List.copyOf(method_25396())) {
            if (child.method_25402(mouseX, mouseY, button)) {
                method_25395(child);
                return true;
            }
        }
        return false;
    }

    @Override
    default boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        for (class_364 child : List.copyOf(method_25396())) {
            if (child.method_25405(mouseX, mouseY)) {
                return child.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
            }
        }
        return false;
    }

    @Override
    default boolean method_25404(int keyCode, int scanCode, int modifiers) {
        class_364 focused = method_25399();
        return focused != null && focused.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    default boolean method_25400(char chr, int modifiers) {
        class_364 focused = method_25399();
        return focused != null && focused.method_25400(chr, modifiers);
    }
}
