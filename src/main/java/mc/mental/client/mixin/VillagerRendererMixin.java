/*
 * Hooks the end of class_963's method_62567 to copy four equipment slots of each class_1646 into
 * its class_10080 state.
 */
package mc.mental.client.mixin;

import mc.mental.client.military.SoldierGear;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10080;
import net.minecraft.class_1304;
import net.minecraft.class_1646;
import net.minecraft.class_963;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Copies the villager's armour slots into its render state.
@Environment(EnvType.CLIENT)
@Mixin(class_963.class)
public abstract class VillagerRendererMixin {

    /**
     * At TAIL the vanilla extraction has already run, and every call overwrites all four slots, so
     * a removed piece clears its slot too.
     */
    @Inject(method = "method_62567(Lnet/minecraft/class_1646;Lnet/minecraft/class_10080;F)V", at = @At("TAIL"))
    private void villageMaster$extractGear(class_1646 villager, class_10080 state, float partialTick, CallbackInfo ci) {
        // The cast holds because VillagerRenderStateMixin makes class_10080 implement SoldierGear.
        SoldierGear gear = (SoldierGear) state;
        for (class_1304 slot : new class_1304[]{class_1304.field_6169, class_1304.field_6174, class_1304.field_6172, class_1304.field_6166}) {
            gear.villageMaster$setGear(slot, villager.method_6118(slot));
        }
    }
}
