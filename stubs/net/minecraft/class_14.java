/** Stand-in for Minecraft's LandPathNodeMaker (intermediary class_14). */
package net.minecraft;

import org.jetbrains.annotations.Nullable;

public class class_14 extends class_8 {
    private static final int MAX_FALL = 3;

    /**
     * The node an entity walking into column (x, z) at height y ends up on: the same height, up to
     * {@code maxYStep} higher, or (through open space) up to three lower; null when there is nowhere to stand.
     */
    public @Nullable class_9 method_62(int x, int y, int z, int maxYStep, double prevFeetY, class_2350 direction,
            class_7 nodeType) {
        for (int dy = 0; dy <= maxYStep; dy++) {
            if (field_49416.canStandAt(new class_2338(x, y + dy, z))) {
                return new class_9(x, y + dy, z);
            }
        }
        if (!field_49416.isOpen(new class_2338(x, y, z)) || !field_49416.isOpen(new class_2338(x, y + 1, z))) {
            return null;
        }
        for (int dy = 1; dy <= MAX_FALL; dy++) {
            class_2338 feet = new class_2338(x, y - dy, z);
            if (!field_49416.isOpen(feet)) {
                return null;
            }
            if (field_49416.canStandAt(feet)) {
                return new class_9(x, y - dy, z);
            }
        }
        return null;
    }
}
