/** Stand-in for Minecraft's Heightmap (intermediary class_2902). */
package net.minecraft;

public final class class_2902 {
    private class_2902() {
    }

    /** Stand-in for Heightmap.Type: which blocks count towards a column's top. */
    public enum class_2903 {
        /** WORLD_SURFACE: any non-air block. */
        field_13202,
        /** MOTION_BLOCKING: blocks with a collision shape, or fluids. */
        field_13197,
        /** MOTION_BLOCKING_NO_LEAVES. */
        field_13203;

        /** Whether {@code state} at {@code pos} counts for this heightmap. */
        boolean counts(class_1937 world, class_2338 pos, class_2680 state) {
            if (this == field_13202) {
                return !state.method_26215();
            }
            // This tests the collision shape, where Heightmap.Type tests blocksMovement.
            boolean blocksMotion = !state.method_26220(world, pos).method_1110() || !state.method_26227().method_15769();
            return blocksMotion && (this == field_13197 || !state.method_26164(class_3481.field_15503));
        }
    }
}
