/*
 * Registers a keybinding on the G key that shows or hides the construction-site previews. Each
 * client tick drains the queued presses, flips SitePreviews visibility once per press and reports
 * the new state to the player.
 */
package mc.mental.client.site;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;

import org.lwjgl.glfw.GLFW;

/** The construction-site keybinding. */
@Environment(EnvType.CLIENT)
public final class SiteKeys {

    private static final String CATEGORY = "key.category.village-master.site";
    private static final class_304 TOGGLE = KeyBindingHelper.registerKeyBinding(new class_304(
            "key.village-master.site.ghost",
            class_3675.class_307.field_1668,
            GLFW.GLFW_KEY_G,
            CATEGORY));

    private SiteKeys() {}

    /**
     * Empty on purpose: calling it loads the class, which runs the static TOGGLE registration.
     */
    public static void init() {
        // The binding registers when this class loads.
    }

    /** Drains toggle presses from the client tick. */
    public static void tick(class_310 client) {
        // Each pass consumes one queued press, so two presses in one tick flip visibility twice
        // and leave it unchanged.
        while (TOGGLE.method_1436()) {
            boolean visible = SitePreviews.toggle();
            // With no player the visibility still flips; only the message is skipped.
            if (client.field_1724 != null) {
                client.field_1724.method_7353(
                        class_2561.method_43471(visible ? "hud.village-master.site.ghost.on" : "hud.village-master.site.ghost.off"),
                        true);
            }
        }
    }
}
