/** Stand-in for Minecraft's VoxelShape (intermediary class_265). */
package net.minecraft;

import org.jetbrains.annotations.Nullable;

/** A block's collision shape as at most one box in block-local coordinates (0..1, taller for fences). */
public final class class_265 {
    private static final class_265 EMPTY = new class_265(null);
    private static final class_265 FULL = new class_265(new class_238(0, 0, 0, 1, 1, 1));

    private final @Nullable class_238 box;

    private class_265(@Nullable class_238 box) {
        this.box = box;
    }

    public static class_265 empty() {
        return EMPTY;
    }

    public static class_265 fullCube() {
        return FULL;
    }

    /** A box given in sixteenths of a block, as block models are. */
    public static class_265 cuboid(double x1, double y1, double z1, double x2, double y2, double z2) {
        return new class_265(new class_238(x1 / 16, y1 / 16, z1 / 16, x2 / 16, y2 / 16, z2 / 16));
    }

    public boolean method_1110() {
        return box == null;
    }

    public boolean isFullCube() {
        return FULL.box.equals(box);
    }

    @Override
    public String toString() {
        return box == null ? "VoxelShape[empty]" : "VoxelShape[" + box + "]";
    }
}
