/*
 * Adds four armour stacks to each class_10080 render state and implements SoldierGear over them,
 * so equipment copied in by VillagerRendererMixin travels with the state.
 */
package mc.mental.client.mixin;

import mc.mental.client.military.SoldierGear;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10080;
import net.minecraft.class_1304;
import net.minecraft.class_1799;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

// Per-frame armour snapshot of the rendered villager.
@Environment(EnvType.CLIENT)
@Mixin(class_10080.class)
public abstract class VillagerRenderStateMixin implements SoldierGear {

    /**
     * All four start as field_8037, so a state that was never filled reports no gear.
     */
    @Unique private class_1799 villageMaster$head = class_1799.field_8037;
    @Unique private class_1799 villageMaster$chest = class_1799.field_8037;
    @Unique private class_1799 villageMaster$legs = class_1799.field_8037;
    @Unique private class_1799 villageMaster$feet = class_1799.field_8037;

    @Override
    public class_1799 villageMaster$gear(class_1304 slot) {
        return switch (slot) {
            case field_6169 -> villageMaster$head;
            case field_6174 -> villageMaster$chest;
            case field_6172 -> villageMaster$legs;
            case field_6166 -> villageMaster$feet;
            // Any other class_1304 value falls through to field_8037 instead of throwing.
            default -> class_1799.field_8037;
        };
    }

    @Override
    public void villageMaster$setGear(class_1304 slot, class_1799 stack) {
        switch (slot) {
            case field_6169: villageMaster$head = stack; break;
            case field_6174: villageMaster$chest = stack; break;
            case field_6172: villageMaster$legs = stack; break;
            case field_6166: villageMaster$feet = stack; break;
            // Stacks for other slots are discarded, so they never show up in gear or hasGear.
            default: break;
        }
    }

    @Override
    public boolean villageMaster$hasGear() {
        // True as soon as one of the four stacks returns false from method_7960, and false when
        // all four return true.
        return !villageMaster$head.method_7960()
            || !villageMaster$chest.method_7960()
            || !villageMaster$legs.method_7960()
            || !villageMaster$feet.method_7960();
    }
}
