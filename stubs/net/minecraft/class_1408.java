/** Stand-in for Minecraft's EntityNavigation (intermediary class_1408): walks a mob straight at a block. */
package net.minecraft;

import org.jetbrains.annotations.Nullable;

public class class_1408 {
    /** Ground friction kept per tick while walking (block slipperiness 0.6 times air drag 0.91). */
    private static final double GROUND_DRAG = 0.546;

    private final class_1308 mob;
    private final class_14 nodeMaker = new class_14();
    private @Nullable class_2338 target;
    private double speed;

    public class_1408(class_1308 mob) {
        this.mob = mob;
    }

    /** Heads for the block at (x, y, z) at the given speed multiplier. */
    public boolean method_6337(double x, double y, double z, double speed) {
        this.target = new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
        this.speed = speed;
        return true;
    }

    public void method_6340() {
        target = null;
    }

    /**
     * One tick: a straight step towards the target's centre at the mob's steady walking speed. Each step asks the
     * land node maker for the node being stepped on (so node-maker hooks take part); no node, or a closed one
     * (negative penalty), means the way is blocked and the mob stays put. Arriving ends the navigation.
     */
    public void method_6360() {
        if (target == null) {
            return;
        }
        double dx = target.method_10263() + 0.5 - mob.method_23317();
        double dz = target.method_10260() + 0.5 - mob.method_23321();
        double distance = Math.sqrt(dx * dx + dz * dz);
        if (distance < 1.0e-4) {
            target = null;
            return;
        }
        class_1324 attribute = mob.method_5996(class_5134.field_23719);
        double acceleration = (attribute == null ? 0.0 : attribute.method_6194()) * speed;
        double step = Math.min(distance, acceleration * acceleration / (1.0 - GROUND_DRAG));
        double x = mob.method_23317() + dx / distance * step;
        double z = mob.method_23321() + dz / distance * step;
        class_2350 direction = Math.abs(dx) > Math.abs(dz)
                ? (dx > 0 ? class_2350.field_11034 : class_2350.field_11039)
                : (dz > 0 ? class_2350.field_11035 : class_2350.field_11043);
        nodeMaker.init(new class_9316(mob.method_37908()), mob);
        class_9 node = nodeMaker.method_62((int) Math.floor(x), (int) Math.floor(mob.method_23318()),
                (int) Math.floor(z), 1, mob.method_23318(), direction, class_7.field_12);
        if (node == null || node.field_43 < 0.0f) {
            return;
        }
        mob.method_5814(x, node.field_39, z);
        mob.method_36456((float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0f);
        mob.method_24830(true);
    }
}
