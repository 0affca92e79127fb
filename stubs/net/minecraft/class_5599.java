/** Stand-in for Minecraft's LoadedEntityModels (intermediary class_5599). */
package net.minecraft;

import java.util.List;
import java.util.Map;

/** Builds model part trees by layer: the armour layers and the villager as humanoid shapes. */
public class class_5599 {
    /** getModelPart: a fresh tree; a layer it has no shape for is an error. */
    public class_630 method_32072(class_5601 layer) {
        if (layer.equals(class_5602.field_27579)) {
            return humanoid(0.5f);
        }
        if (layer.equals(class_5602.field_27580)) {
            return humanoid(1.0f);
        }
        if (layer.equals(class_5602.VILLAGER)) {
            return humanoid(0f);
        }
        throw new IllegalArgumentException("No model for layer " + layer);
    }

    /** head (with hat), body, arms and legs, boxes grown by {@code grow} pixels on every side. */
    private static class_630 humanoid(float grow) {
        class_630 hat = part(box(-4, -8, -4, 8, 8, 8, grow + 0.5f), Map.of(), 0, 0, 0);
        return part(List.of(), Map.of(
                "head", part(box(-4, -8, -4, 8, 8, 8, grow), Map.of("hat", hat), 0, 0, 0),
                "body", part(box(-4, 0, -2, 8, 12, 4, grow), Map.of(), 0, 0, 0),
                "right_arm", part(box(-3, -2, -2, 4, 12, 4, grow), Map.of(), -5, 2, 0),
                "left_arm", part(box(-1, -2, -2, 4, 12, 4, grow), Map.of(), 5, 2, 0),
                "right_leg", part(box(-2, 0, -2, 4, 12, 4, grow), Map.of(), -1.9f, 12, 0),
                "left_leg", part(box(-2, 0, -2, 4, 12, 4, grow), Map.of(), 1.9f, 12, 0)), 0, 0, 0);
    }

    private static List<class_630.class_628> box(float x, float y, float z, float sizeX, float sizeY, float sizeZ,
            float grow) {
        return List.of(new class_630.class_628(x - grow, y - grow, z - grow,
                x + sizeX + grow, y + sizeY + grow, z + sizeZ + grow));
    }

    private static class_630 part(List<class_630.class_628> cuboids, Map<String, class_630> children, float pivotX,
            float pivotY, float pivotZ) {
        return new class_630(cuboids, children, pivotX, pivotY, pivotZ);
    }
}
