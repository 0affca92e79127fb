/*
 * Injects at the tail of class_3218's method_66016, so after its body runs
 * SettlementDiscovery.onPoiBlockChanged receives that level, the position and the old and new
 * block states.
 */
package mc.mental.mixin;

import mc.mental.village.SettlementDiscovery;

import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_3218.class)
abstract class ServerLevelMixin {
    @Inject(method = "method_66016", at = @At("TAIL"))
    private void villageMaster$trackLandmarks(class_2338 pos, class_2680 oldState, class_2680 newState,
                                              CallbackInfo ci) {
        // The cast goes through Object because the mixin class does not extend class_3218, while
        // at runtime this is that instance.
        SettlementDiscovery.onPoiBlockChanged((class_3218) (Object) this, pos, oldState, newState);
    }
}
