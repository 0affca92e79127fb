package mc.mental.job;

import net.minecraft.class_1646;
import net.minecraft.class_2338;
import net.minecraft.class_4099;
import net.minecraft.class_4140;
import net.minecraft.class_4142;

/** Walk-and-look for workers through the brain's WALK_TARGET and LOOK_TARGET memories. */
final class WorkerSteering {
    /** Ticks between re-asserting an unchanged walk target. */
    private static final int STEER_INTERVAL = 10;
    private static final float WALK_SPEED = 0.6F;

    private WorkerSteering() {
    }

    /** Whether the villager is within {@code horizontal} of the block's centre and {@code vertical} of its height. */
    static boolean withinHorizontal(class_1646 villager, class_2338 pos, double horizontal, double vertical) {
        double dx = villager.method_23317() - (pos.method_10263() + 0.5);
        double dz = villager.method_23321() - (pos.method_10260() + 0.5);
        return dx * dx + dz * dz <= horizontal * horizontal
                && Math.abs(villager.method_23318() - pos.method_10264()) <= vertical;
    }

    /**
     * Walks toward {@code target} and looks at it: set at once when the target changes, then
     * re-asserted every {@link #STEER_INTERVAL} ticks. Leaves the worker's state alone.
     */
    static void steer(WorkerController worker, class_1646 villager, class_2338 target, int closeEnough, long now) {
        if (target.equals(worker.steeredTo) && (now + worker.stagger) % STEER_INTERVAL != 0) {
            return;
        }
        worker.steeredTo = target.method_10062();
        villager.method_18868().method_18878(class_4140.field_18445, new class_4142(target, WALK_SPEED, closeEnough));
        look(villager, target);
    }

    static void look(class_1646 villager, class_2338 pos) {
        villager.method_18868().method_18878(class_4140.field_18446, new class_4099(pos));
    }
}
