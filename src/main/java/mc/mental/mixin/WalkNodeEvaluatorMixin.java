/*
 * After class_14's method_62 returns, RoadMovement.adjustPathCost receives field_49416 and the
 * returned node, but only when field_33 is a class_1646. Extending class_8 lets the mixin read
 * those inherited fields directly.
 */
package mc.mental.mixin;

import mc.mental.road.RoadMovement;

import net.minecraft.class_14;
import net.minecraft.class_1646;
import net.minecraft.class_2350;
import net.minecraft.class_7;
import net.minecraft.class_8;
import net.minecraft.class_9;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_14.class)
abstract class WalkNodeEvaluatorMixin extends class_8 {
    @Inject(method = "method_62", at = @At("RETURN"))
    private void villageMaster$preferRoads(int x, int y, int z, int remainingJumpHeight, double floorLevel,
                                           class_2350 direction, class_7 pathType,
                                           CallbackInfoReturnable<class_9> cir) {
        class_9 node = cir.getReturnValue();
        // A null return is skipped because there is no node to adjust, and other field_33 values
        // leave the node as method_62 built it.
        if (node != null && this.field_33 instanceof class_1646) {
            RoadMovement.adjustPathCost(this.field_49416, node);
        }
    }
}
