/*
 * Draws the armour pieces a villager render state carries, one slot at a time, on top of the
 * villager model. The constructor builds one VillagerArmourModel per slot from baked model layers.
 * Each render call reads the stack in every slot, skips slots with nothing drawable, poses that
 * slot's model from the current state and hands it to the equipment renderer together with the
 * stack's asset id.
 */
package mc.mental.client.military;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10080;
import net.minecraft.class_10186;
import net.minecraft.class_10192;
import net.minecraft.class_10197;
import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_3883;
import net.minecraft.class_3887;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5599;
import net.minecraft.class_5601;
import net.minecraft.class_5602;
import net.minecraft.class_620;
import net.minecraft.class_9334;
import net.minecraft.class_970;

/**
 * Draws a recruit's worn gear over the villager, and nothing when nothing is worn.
 *
 * <p>Each slot's piece is drawn with {@link VillagerArmourModel}, the villager's own skeleton
 * showing only that piece, handed to {@link class_10197#method_64077}.</p>
 */
@Environment(EnvType.CLIENT)
public class SoldierGearLayer extends class_3887<class_10080, class_620> {

    /** The slots read here — the four slots that carry armour-style pieces. */
    private static final List<class_1304> ARMOUR_SLOTS =
            List.of(class_1304.field_6166, class_1304.field_6172, class_1304.field_6174, class_1304.field_6169);

    private final class_10197 equipmentRenderer;
    /**
     * One model per slot, shared by every villager drawn through this layer.
     */
    private final Map<class_1304, VillagerArmourModel> models = new EnumMap<>(class_1304.class);

    public SoldierGearLayer(class_3883<class_10080, class_620> parent,
                            class_5599 modelSet, class_10197 equipmentRenderer) {
        super(parent);
        this.equipmentRenderer = equipmentRenderer;
        for (class_1304 slot : ARMOUR_SLOTS) {
            // The leggings slot is baked from a different model layer than the other three slots.
            class_5601 layer = slot == class_1304.field_6172
                    ? class_5602.field_27579 : class_5602.field_27580;
            this.models.put(slot, new VillagerArmourModel(modelSet.method_32072(layer), slot));
        }
    }

    @Override
    public void method_4199(class_4587 pose, class_4597 bufferSource, int packedLight,
                            class_10080 state, float yRot, float xRot) {
        // States that don't carry SoldierGear, or carry nothing, draw nothing.
        if (!(state instanceof SoldierGear gear) || !gear.villageMaster$hasGear()) {
            return;
        }

        for (class_1304 slot : ARMOUR_SLOTS) {
            class_1799 stack = gear.villageMaster$gear(slot);
            if (stack.method_7960() || !class_970.method_64081(stack, slot)) {
                continue;
            }
            class_10192 equippable = stack.method_58694(class_9334.field_54196);
            // Only stacks whose equippable component names an asset are drawn, since that id is
            // what the equipment renderer is given.
            if (equippable == null || equippable.comp_3176().isEmpty()) {
                continue;
            }

            // Leggings use a different layer type from the other slots, matching the model choice
            // made in the constructor.
            class_10186.class_10190 layerType = slot == class_1304.field_6172
                    ? class_10186.class_10190.field_54126 : class_10186.class_10190.field_54125;
            VillagerArmourModel model = this.models.get(slot);
            // The slot's model is shared, so it is posed from this state right before each draw;
            // without this step it would keep the previous villager's pose.
            model.method_2819(state);
            this.equipmentRenderer.method_64077(layerType, equippable.comp_3176().get(),
                    model, stack, pose, bufferSource, packedLight);
        }
    }
}
