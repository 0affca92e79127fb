/*
 * Intercepts key events at the head of class_309's method_1466, so that Escape ends an active
 * ClientPlacement session with the cancelled message and the event goes no further.
 */
package mc.mental.client.mixin;

import mc.mental.client.placement.ClientPlacement;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_309;
import net.minecraft.class_310;

import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_309.class)
abstract class KeyboardHandlerMixin {

    // Esc pressed with no screen open cancels the active placement instead of reaching vanilla handling.
    @Inject(method = "method_1466", at = @At("HEAD"), cancellable = true)
    private void villageMaster$cancelPlacementOnEscape(long window, int key, int scancode, int action, int modifiers, CallbackInfo ci) {
        // Events for any window other than the main one keep their normal handling.
        long handle = class_310.method_1551().method_22683().method_4490();
        class_310 mc = class_310.method_1551();
        // Only GLFW_PRESS counts, so Escape repeats and releases, and any Escape while a screen is
        // open, still reach vanilla handling.
        if (action == GLFW.GLFW_PRESS && key == GLFW.GLFW_KEY_ESCAPE && mc.field_1755 == null && ClientPlacement.isActive() && window == handle) {
            ClientPlacement.cancel(mc);
            ci.cancel();
        }
    }
}
