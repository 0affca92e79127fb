/** Stand-in for Minecraft's ItemScatterer (intermediary class_1264). */
package net.minecraft;

/** Drops stacks into the world. */
public final class class_1264 {
    private class_1264() {
    }

    /** Spawns the stack as item entities at the position, one per full stack; empties {@code stack}. */
    public static void method_5449(class_1937 world, double x, double y, double z, class_1799 stack) {
        while (!stack.method_7960()) {
            world.method_8649(new class_1542(world, x, y, z, stack.method_7971(stack.method_7914())));
        }
    }
}
