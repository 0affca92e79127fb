/** Stand-in for Minecraft's PressableWidget (intermediary class_4264). */
package net.minecraft;

import org.lwjgl.glfw.GLFW;

/** A widget pressed by a click, or by Enter or Space while focused. */
public abstract class class_4264 extends class_339 {
    public class_4264(int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
    }

    /** onPress */
    public abstract void method_25306();

    @Override
    public void method_25348(double mouseX, double mouseY) {
        method_25306();
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (!field_22763 || !field_22764 || keyCode != GLFW.GLFW_KEY_ENTER && keyCode != GLFW.GLFW_KEY_SPACE
                && keyCode != GLFW.GLFW_KEY_KP_ENTER) {
            return false;
        }
        // Plays no click sound here, unlike Minecraft, which plays one before pressing.
        method_25306();
        return true;
    }
}
