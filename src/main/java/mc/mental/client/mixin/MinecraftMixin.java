/*
 * Cancels class_310's method_1583 at its head for as long as a placement session exists.
 */
package mc.mental.client.mixin;

import mc.mental.client.placement.ClientPlacement;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_310.class)
abstract class MinecraftMixin {

    // Use belongs to ClientPlacement while active.
    @Inject(method = "method_1583", at = @At("HEAD"), cancellable = true)
    private void villageMaster$suppressUseWhilePlacing(CallbackInfo ci) {
        // While this method is blocked, ClientPlacement.tick reads key binding field_1904 itself
        // as its confirm click.
        if (ClientPlacement.isActive()) {
            ci.cancel();
        }
    }
}
