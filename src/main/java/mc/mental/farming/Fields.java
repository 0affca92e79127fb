package mc.mental.farming;

import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.class_2246;
import net.minecraft.class_2302;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3341;

/**
 * Field-side bookkeeping: find ONE thing to do in a bounded slice of a field's columns —
 * a ripe crop to harvest, bare farmland to plant, grass or dirt to till.
 */
public final class Fields {
    /** Columns examined per call, so a big field never costs more than one bounded slice. */
    public static final int COLUMNS_PER_CALL = 64;

    private Fields() {
    }

    public enum Work {
        /** A fully-grown crop to harvest. */
        HARVEST,
        /** The air cell above bare farmland, to plant in. */
        PLANT,
        /** Grass or dirt to till. */
        TILL
    }

    /** One thing to do at {@code pos}. */
    public record Task(Work work, class_2338 pos) {
        /** Key used to reserve this task's position. */
        public String reservationKey() {
            // Depends only on position, not on the kind of work, so any two tasks at one cell
            // share a reservation.
            return "crop:" + pos.method_10063();
        }
    }

    /** Round-robin cursor so successive passes cover the whole field. */
    public static final class FieldScan {
        /**
         * Persists between calls, so each call resumes where the last one stopped.
         */
        private int column;
    }

    /**
     * The next task in {@code field}, or empty when the slice holds none.
     *
     * @param canPlant whether planting and tilling are offered
     * @param free     whether a position may be offered — the caller's reservation lookup
     */
    public static Optional<Task> findTask(class_3218 level, class_3341 field, FieldScan scan,
                                          boolean canPlant, Predicate<class_2338> free) {
        // Columns are numbered row by row along x. In a 4x3 field there are 12 columns, and index
        // 5 maps to x offset 1, z offset 1.
        int columns = field.method_35414() * field.method_14663();
        class_2338.class_2339 pos = new class_2338.class_2339();

        // At most the whole field, so a small field never has one column examined twice in a call.
        for (int i = 0; i < Math.min(COLUMNS_PER_CALL, columns); i++) {
            int index = scan.column;
            // The cursor advances before the column is checked, so a reserved or empty column is
            // not retried on the next call.
            scan.column = (scan.column + 1) % columns;
            int x = field.method_35415() + index % field.method_35414();
            int z = field.method_35417() + index / field.method_35414();

            // Walk down to the topmost non-air block of the column.
            int y = field.method_35419();
            // An all-air column runs out below the field's floor and is skipped.
            while (y >= field.method_35416() && level.method_8320(pos.method_10103(x, y, z)).method_26215()) {
                y--;
            }
            if (y < field.method_35416()) {
                continue;
            }

            // The task gets its own position because pos is reused for the next column.
            Optional<Task> task = taskAt(level, pos.method_10062(), level.method_8320(pos), canPlant);
            // A task on a reserved position is passed over, and that column still counts toward
            // the per-call limit.
            if (task.isPresent() && free.test(task.get().pos())) {
                return task;
            }
        }
        return Optional.empty();
    }

    /**
     * What {@code state} at {@code surface} offers, if anything. Crops are only ever harvested;
     * planting and tilling need air above and {@code canPlant}.
     */
    public static Optional<Task> taskAt(class_3218 level, class_2338 surface, class_2680 state, boolean canPlant) {
        // Unripe crops yield nothing, even with canPlant set, and a crop block is never tilled.
        if (state.method_26204() instanceof class_2302 crop) {
            return crop.method_9825(state) ? Optional.of(new Task(Work.HARVEST, surface)) : Optional.empty();
        }
        class_2338 above = surface.method_10084();
        // Both planting and tilling need air directly above the surface.
        if (level.method_8320(above).method_26215() && canPlant) {
            if (state.method_27852(class_2246.field_10362)) {
                return Optional.of(new Task(Work.PLANT, above));
            }
            return isTillable(state) ? Optional.of(new Task(Work.TILL, surface)) : Optional.empty();
        }
        return Optional.empty();
    }

    public static boolean isTillable(class_2680 state) {
        return state.method_27852(class_2246.field_10219) || state.method_27852(class_2246.field_10566);
    }

    /** Whether the world still offers exactly this task. */
    public static boolean stillValid(class_3218 level, Task task, boolean canPlant) {
        // A planting task is filed one above the farmland it checks.
        class_2338 surface = task.work() == Work.PLANT ? task.pos().method_10074() : task.pos();
        // Record equality means both the work and the position must match; farmland that has since
        // been planted yields nothing, so its PLANT task is invalid.
        return taskAt(level, surface, level.method_8320(surface), canPlant)
                .filter(task::equals)
                .isPresent();
    }
}
