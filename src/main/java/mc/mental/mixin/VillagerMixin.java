/*
 * Hooks the heads of three class_1646 methods: method_5958 hands the villager to
 * RoadMovement.updateSpeed and then continues, while method_19189 and method_7234 are cancelled
 * with 0 or false whenever Carriers reports the villager's UUID as carrying.
 */
package mc.mental.mixin;

import mc.mental.job.Carriers;
import mc.mental.road.RoadMovement;

import net.minecraft.class_1646;
import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1646.class)
abstract class VillagerMixin {
    @Inject(method = "method_5958", at = @At("HEAD"))
    private void villageMaster$roadSpeed(class_3218 level, CallbackInfo ci) {
        // Not cancellable, so the original method always runs after the speed update.
        RoadMovement.updateSpeed((class_1646) (Object) this);
    }

    /**
     * Food carried by a worker doesn't count toward breeding.
     */
    @Inject(method = "method_19189", at = @At("HEAD"), cancellable = true)
    private void villageMaster$carriedFoodNotForBreeding(CallbackInfoReturnable<Integer> cir) {
        if (Carriers.isCarrying(((class_1646) (Object) this).method_5667())) {
            // Returning 0 cancels the original computation; villagers that are not carrying keep
            // the original value.
            cir.setReturnValue(0);
        }
    }

    /**
     * A carrying worker doesn't share its food with other villagers.
     */
    @Inject(method = "method_7234", at = @At("HEAD"), cancellable = true)
    private void villageMaster$noSharingCarriedFood(CallbackInfoReturnable<Boolean> cir) {
        if (Carriers.isCarrying(((class_1646) (Object) this).method_5667())) {
            // Setting false cancels the original method, so it never runs for a carrying villager.
            cir.setReturnValue(false);
        }
    }
}
