/*
 * Cancels class_4126's method_19015 at its head with false for any class_1646 whose UUID Carriers
 * reports as carrying; every other villager falls through to the original method.
 */
package mc.mental.mixin;

import mc.mental.job.Carriers;

import net.minecraft.class_1646;
import net.minecraft.class_3218;
import net.minecraft.class_4126;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Stop a carrying worker from being traded with.
 */
@Mixin(class_4126.class)
abstract class TradeWithVillagerMixin {
    @Inject(method = "method_19015(Lnet/minecraft/class_3218;Lnet/minecraft/class_1646;)Z",
            at = @At("HEAD"), cancellable = true)
    private void villageMaster$keepCarriedGoods(class_3218 level, class_1646 villager,
                                                CallbackInfoReturnable<Boolean> cir) {
        // Checked before the original body runs, so a false result skips that body entirely
        // instead of undoing anything it did.
        if (Carriers.isCarrying(villager.method_5667())) {
            cir.setReturnValue(false);
        }
    }
}
