package mc.mental.job;

import java.util.List;
import java.util.OptionalInt;

import mc.mental.config.SettlementConfig;
import mc.mental.construction.ConstructionProject;
import mc.mental.construction.ConstructionWork;
import mc.mental.settlement.Settlement;
import mc.mental.settlement.SettlementManager;
import mc.mental.task.ReservationTable;

import net.minecraft.class_1268;
import net.minecraft.class_1309;
import net.minecraft.class_1646;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3419;
import net.minecraft.class_4099;
import net.minecraft.class_4140;
import net.minecraft.class_4142;

import org.jetbrains.annotations.Nullable;

/**
 * The builder's working phase — claiming a cell from {@link ConstructionWork},
 * walking to it, placing its block, and setting the cell aside when that
 * cannot be done. Placement is paced by {@code constructionTicksPerBlock}.
 */
final class BuilderJob {
    static final long RESERVATION_TTL = 200L;

    private static final int STEER_INTERVAL = 10;
    private static final int CLAIM_INTERVAL = 5;
    private static final double REACH = 4.0;
    private static final float WALK_SPEED = 0.6F;
    /** Close-enough distance when walking straight at the cell. */
    private static final int WALK_CLOSE_ENOUGH = 2;
    /** Ticks spent traveling before the cell is set aside as unreachable. */
    private static final int UNREACHABLE_TIMEOUT_TICKS = 300;
    /** How far from the cell the stand-spot search reaches. */
    private static final int STAND_RADIUS = 2;

    private BuilderJob() {
    }

    static void tick(class_3218 level, SettlementManager manager, Settlement settlement,
                     ConstructionProject project, ConstructionWork work, ReservationTable reservations,
                     WorkerController worker, class_1646 villager, long gameTime) {
        if (worker.claimedCell < 0) {
            // A claim is tried only every CLAIM_INTERVAL ticks. The per-worker stagger spreads
            // workers over different ticks so they do not all claim on the same one.
            if ((gameTime + worker.stagger) % CLAIM_INTERVAL != 0) return;
            OptionalInt claim = work.claim(level, manager, settlement, project, reservations, worker.resident, gameTime, RESERVATION_TTL);
            if (claim.isEmpty()) {
                // Nothing claimable right now: go idle without reporting a
                // failure.
                worker.enter(WorkerController.State.IDLE, gameTime);
                return;
            }
            worker.claimedCell = claim.getAsInt();
            worker.target = project.worldPos(worker.claimedCell);
            worker.enter(WorkerController.State.TRAVELING, gameTime);
        }

        int cell = worker.claimedCell;
        // The reservation is renewed every tick to keep its TTL fresh. If another resident now
        // holds the cell, the worker drops it without releasing, since the reservation is not this
        // worker's.
        if (!reservations.tryReserve(ConstructionWork.key(cell), worker.resident, gameTime, RESERVATION_TTL)) {
            drop(worker, gameTime);
            return;
        }

        class_2338 pos = worker.target;
        class_2680 want = project.worldState(cell).orElse(null);
        class_2680 have = level.method_8320(pos);

        // An empty worldState means the project no longer wants a block at this cell.
        if (want == null || have.equals(want)) {
            // Finished (or no longer wanted). Either way the reservation goes.
            reservations.release(ConstructionWork.key(cell), worker.resident);
            drop(worker, gameTime);
            return;
        }

        if (!have.method_26215() && !have.method_45474()) {
            // Something solid is in the way. Builders do not clear obstacles,
            // so the cell is set aside and the failure reported.
            work.setAside(reservations, worker.resident, cell);
            worker.fail("obstructed " + pos.method_23854());
            drop(worker, gameTime);
            return;
        }

        // Build from a spot next to the cell, not from inside what is being
        // placed.
        if (worker.standPos == null || !isStandable(level, worker.standPos, pos)) {
            // The stand spot is searched only when none is remembered or the remembered one
            // stopped being standable, so a spot found once is reused while the builder walks.
            worker.standPos = findStandPos(level, pos, villager.method_24515());
        }

        if (!withinReach(villager, pos, project)) {
            worker.enter(WorkerController.State.TRAVELING, gameTime);
            // Reached the stand spot but still out of reach: forget the spot so
            // the walk falls back to the cell itself.
            if (worker.standPos != null && villager.method_24515().method_10262(worker.standPos) <= 2.0) {
                worker.standPos = null;
            }
            if ((gameTime + worker.stagger) % STEER_INTERVAL == 0) {
                class_4142 walk;
                if (worker.standPos != null) {
                    walk = new class_4142(worker.standPos, WALK_SPEED, 0);
                } else {
                    walk = new class_4142(pos, WALK_SPEED, WALK_CLOSE_ENOUGH);
                }
                villager.method_18868().method_18878(class_4140.field_18445, walk);
                villager.method_18868().method_18878(class_4140.field_18446, new class_4099(pos));
            }
            // Measured from worker.stateSince. More than 300 ticks without coming within reach
            // sets the cell aside as unreachable.
            if (gameTime - worker.stateSince > UNREACHABLE_TIMEOUT_TICKS) {
                work.setAside(reservations, worker.resident, cell);
                worker.fail("unreachable " + pos.method_23854());
                drop(worker, gameTime);
            }
            return;
        }

        // WORKING is entered before the pacing check, so a builder waiting out
        // constructionTicksPerBlock still shows as working.
        worker.enter(WorkerController.State.WORKING, gameTime);
        // Each worker places at most one block per constructionTicksPerBlock ticks, counted from
        // its own last placement.
        if (gameTime - worker.lastWorkTick < SettlementConfig.get().constructionTicksPerBlock) {
            return;
        }

        // A living entity standing in the cell would be buried by the placed
        // block. Awake villagers step out to a free spot and the block goes in
        // on a later tick; anything else sets the cell aside.
        if (!want.method_26220(level, pos).method_1110()) {
            List<class_1309> occupants = level.method_18467(class_1309.class, new class_238(pos));
            if (!occupants.isEmpty()) {
                // Every occupant must be an awake villager that climbOut managed to move; one
                // other entity sets the cell aside. Villagers earlier in the list may already have
                // been moved when a later one fails.
                if (!occupants.stream()
                        .allMatch(e -> e instanceof class_1646 v && !v.method_6113() && climbOut(level, v, pos))) {
                    work.setAside(reservations, worker.resident, cell);
                    worker.fail("occupied " + pos.method_23854());
                    drop(worker, gameTime);
                }
                // Returns even when everyone stepped out, so placement waits for a later tick and
                // the occupancy check runs again.
                return;
            }
        }

        // Flags 3: update neighbours and notify clients.
        if (!level.method_8652(pos, want, 3) || !level.method_8320(pos).equals(want)) {
            work.setAside(reservations, worker.resident, cell);
            worker.fail("placement refused " + pos.method_23854());
            drop(worker, gameTime);
            return;
        }
        level.method_8396(null, pos, want.method_26231().method_10598(), class_3419.field_15245, 1.0F, 0.9F);
        villager.method_23667(class_1268.field_5808, true);
        // Look at the site while working.
        villager.method_18868().method_18878(class_4140.field_18446, new class_4099(pos));
        worker.lastWorkTick = gameTime;
        worker.completedTasks++;
        worker.consecutiveFailures = 0;
        // Must come before drop, which clears claimedCell.
        work.placed(reservations, worker.resident, cell);
        drop(worker, gameTime);
    }

    /** Back to idle and ready to claim the next cell. */
    private static void drop(WorkerController worker, long gameTime) {
        // -1 is the "no claim" marker that the next tick checks before claiming again.
        worker.claimedCell = -1;
        worker.target = null;
        worker.standPos = null;
        worker.enter(WorkerController.State.IDLE, gameTime);
    }

    /**
     * Steps a villager out of the cell it is standing in, onto the nearest free
     * spot. Teleport, not a walk-off. Returns whether the cell is now clear of
     * it.
     */
    static boolean climbOut(class_3218 level, class_1646 villager, class_2338 target) {
        class_2338 spot = findStandPos(level, target, villager.method_24515());
        if (spot == null) return false;
        villager.method_5942().method_6340();
        // Adding 0.5 puts the villager at the centre of the spot's column.
        villager.method_5859(spot.method_10263() + 0.5, spot.method_10264(), spot.method_10260() + 0.5);
        // Succeeds only if the villager's box no longer overlaps the target cell after the move.
        return !villager.method_5829().method_994(new class_238(target));
    }

    /**
     * The best feet position around {@code target} to build it from, or null
     * if there is none. Candidates close to the cell horizontally, close to
     * where the builder already is, and level with the cell score best.
     */
    @Nullable
    static class_2338 findStandPos(class_3218 level, class_2338 target, class_2338 near) {
        class_2338 best = null;
        double bestScore = Double.MAX_VALUE;
        // Six layers, from two above the cell down to three below, on a 5×5 grid: 150 candidates.
        // Because the comparison is strict, ties keep the first one found, which is the higher
        // layer.
        for (int dy = STAND_RADIUS; dy >= -STAND_RADIUS - 1; dy--) {
            for (int dx = -STAND_RADIUS; dx <= STAND_RADIUS; dx++) {
                for (int dz = -STAND_RADIUS; dz <= STAND_RADIUS; dz++) {
                    class_2338 feet = target.method_10069(dx, dy, dz);
                    if (!isStandable(level, feet, target)) continue;
                    // Example: dx 1, dz 0, dy 0 and a squared distance of 4 to the builder score 4
                    // + 1 + 0 = 5. Horizontal offset weighs 16 times the distance to the builder.
                    double score = (dx * dx + dz * dz) * 4.0
                            + feet.method_10262(near) * 0.25
                            + Math.abs(dy); // prefer standing level with the build
                    if (score < bestScore) {
                        bestScore = score;
                        best = feet;
                    }
                }
            }
        }
        return best;
    }

    private static boolean isStandable(class_3218 level, class_2338 feet, class_2338 target) {
        // Neither the feet nor the head block may be the cell being built.
        if (feet.equals(target) || feet.method_10084().equals(target)) return false;
        class_2338 below = feet.method_10074();
        return level.method_8477(feet)
                && level.method_8320(below).method_26206(level, below, class_2350.field_11036)
                && level.method_8320(feet).method_26220(level, feet).method_1110()
                && level.method_8320(feet.method_10084()).method_26220(level, feet.method_10084()).method_1110()
                && level.method_8316(feet).method_15769();
    }

    /**
     * Horizontal reach to the cell's centre, plus a vertical range as tall as
     * the build, measured from the project's anchor.
     */
    private static boolean withinReach(class_1646 builder, class_2338 pos, ConstructionProject project) {
        double dx = builder.method_23317() - (pos.method_10263() + 0.5);
        double dz = builder.method_23321() - (pos.method_10260() + 0.5);
        // Vertical offset is taken from the project anchor, not the cell. This lets one spot reach
        // any layer up to the build's height in sizeY.
        double dy = builder.method_23318() - project.placement().anchor().method_10264();
        return dx * dx + dz * dz <= REACH * REACH && Math.abs(dy) <= project.footprint().sizeY();
    }
}
