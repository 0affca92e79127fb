/** Stand-in for Minecraft's WorldBorder (intermediary class_2784): the default border around the origin. */
package net.minecraft;

public class class_2784 {
    /**
     * This border is fixed at the default size around the origin; the real WorldBorder can be
     * resized and moved.
     */
    private static final int HALF_SIZE = 29_999_984;

    public boolean method_11952(class_2338 pos) {
        return pos.method_10263() + 1 > -HALF_SIZE && pos.method_10263() < HALF_SIZE
                && pos.method_10260() + 1 > -HALF_SIZE && pos.method_10260() < HALF_SIZE;
    }
}
