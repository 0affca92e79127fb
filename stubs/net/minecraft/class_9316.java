/** Stand-in for Minecraft's PathContext (intermediary class_9316): what a node maker sees of the world. */
package net.minecraft;

public class class_9316 {
    private final class_1937 world;

    public class_9316(class_1937 world) {
        this.world = world;
    }

    public class_2680 method_57623(class_2338 pos) {
        return world.method_8320(pos);
    }

    /** Nothing to collide with at {@code pos}. */
    boolean isOpen(class_2338 pos) {
        return world.method_8320(pos).method_26220(world, pos).method_1110();
    }

    /** Room for feet and head at {@code pos}, and a floor below. */
    boolean canStandAt(class_2338 pos) {
        return isOpen(pos) && isOpen(pos.method_10084()) && !isOpen(pos.method_10074());
    }
}
