/*
 * Registers the five placement key bindings with Fabric under one category, defaulting to R, M,
 * Page Up, Page Down and Backspace, and lets ClientPlacement drain their queued presses.
 */
package mc.mental.client.placement;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_304;
import net.minecraft.class_3675;

import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public final class PlacementKeys {
    private static final String CATEGORY = "key.category.village-master.placement";

    public static final class_304 ROTATE = register("rotate", GLFW.GLFW_KEY_R);
    public static final class_304 MIRROR = register("mirror", GLFW.GLFW_KEY_M);
    public static final class_304 RAISE = register("raise", GLFW.GLFW_KEY_PAGE_UP);
    public static final class_304 LOWER = register("lower", GLFW.GLFW_KEY_PAGE_DOWN);
    public static final class_304 CANCEL = register("cancel", GLFW.GLFW_KEY_BACKSPACE);

    private PlacementKeys() {
    }

    private static class_304 register(String name, int defaultKey) {
        return KeyBindingHelper.registerKeyBinding(new class_304(
            "key.village-master.placement." + name,
            class_3675.class_307.field_1668,
            defaultKey,
            CATEGORY
        ));
    }

    /**
     * Calling this loads the class, which runs the static register calls.
     */
    public static void init() {}

    /**
     * Returns how many presses were queued since the last drain, leaving none behind, and 0 when
     * there were none.
     */
    static int consumeAll(class_304 key) {
        int count = 0;
        while (key.method_1436()) {
            count++;
        }
        return count;
    }
}
