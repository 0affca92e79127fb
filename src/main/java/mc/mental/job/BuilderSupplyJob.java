package mc.mental.job;

import java.util.Collection;
import java.util.Optional;
import java.util.function.Predicate;

import mc.mental.building.BuildingRecord;
import mc.mental.building.BuildingSurvey;
import mc.mental.building.BuildingType;
import mc.mental.config.SettlementConfig;
import mc.mental.construction.ConstructionProject;
import mc.mental.construction.ConstructionSites;
import mc.mental.construction.ConstructionStatus;
import mc.mental.settlement.Settlement;
import mc.mental.storage.ContainerTransfer;
import mc.mental.storage.SettlementResourceIndex;

import net.minecraft.class_1263;
import net.minecraft.class_1268;
import net.minecraft.class_1277;
import net.minecraft.class_1646;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_3218;

/**
 * A builder's supply errands. While the project is waiting for materials, the
 * builder collects them from warehouse storage and delivers them to the core;
 * project materials left on the builder otherwise go back to a warehouse.
 */
final class BuilderSupplyJob {
    /**
     * Also stored in worker.lastSupply, which is what waiting and off-interval ticks report.
     */
    enum Result {
        /** Collecting, delivering or returning materials. */
        SUPPLYING,
        /** Materials are short and no warehouse holds any. */
        NOTHING_AVAILABLE,
        /** Materials exist in warehouses, but only in storage this worker is avoiding. */
        UNREACHABLE,
        /** No supply work at all. */
        IDLE
    }

    private static final double STORAGE_REACH = 2.5;
    private static final double CORE_REACH = 3.5;
    private static final int CLAIM_INTERVAL = 10;
    /** Pause before trying again after a delivery or return gave up. */
    private static final int RETRY_TICKS = 100;

    private BuilderSupplyJob() {
    }

    /** Ticks one builder's supply work and remembers the result on the worker. */
    static Result tick(class_3218 level, Settlement settlement, ConstructionProject project,
                              SettlementResourceIndex index, Collection<WorkerController> allWorkers, WorkerController worker,
                              class_1646 villager, long gameTime) {
        Result result = decide(level, settlement, project, index, allWorkers, worker, villager, gameTime);
        worker.lastSupply = result;
        return result;
    }

    private static Result decide(class_3218 level, Settlement settlement, ConstructionProject project,
                                 SettlementResourceIndex index, Collection<WorkerController> allWorkers, WorkerController worker,
                                 class_1646 villager, long gameTime) {
        class_1277 carried = villager.method_35199();
        if (gameTime < worker.waitUntil) {
            // While waiting, repeat the last answer.
            return worker.phase == WorkerController.Phase.NONE ? worker.lastSupply : Result.SUPPLYING;
        }

        // needed matches only unfilled slots and decides deliveries. material matches filled slots
        // too and decides what goes back to a warehouse.
        Predicate<class_1799> needed = stack -> neededSlot(project, stack) >= 0;
        Predicate<class_1799> material = stack -> isMaterial(project, stack);

        if (worker.phase == WorkerController.Phase.NONE) {
            // Off-interval ticks repeat the last result rather than searching again.
            if ((gameTime + worker.stagger) % CLAIM_INTERVAL != 0) return worker.lastSupply;
            // Materials already carried are delivered first, or else taken
            // back to a warehouse.
            if (project.status() == ConstructionStatus.WAITING_FOR_MATERIALS
                    && ContainerTransfer.count(carried, needed) > 0) {
                return begin(worker, WorkerController.Phase.DELIVER, project.placement().anchor(), gameTime);
            }
            // Without any warehouse, leftover materials stay carried.
            if (ContainerTransfer.count(carried, material) > 0 && hasWarehouse(settlement)) {
                return begin(worker, WorkerController.Phase.RETURN, null, gameTime);
            }
            if (project.status() != ConstructionStatus.WAITING_FOR_MATERIALS) return Result.IDLE;

            boolean onlyUnreachable = false;
            for (int i = 0; i < project.materials().size(); i++) {
                ConstructionProject.MaterialSlot slot = project.materials().get(i);
                // Example: 64 remaining while another builder collects 32 for this slot leaves 32
                // outstanding, then capped at builderCarryLimit.
                int outstanding = slot.remaining() - inFlight(level, project, allWorkers, worker, i);
                Optional<Predicate<class_1799>> matches = slotFilter(slot);
                if (outstanding <= 0 || matches.isEmpty()) continue;
                Optional<class_2338> source = index.findNearestIn(
                        BuildingType.WAREHOUSE, matches.get(), villager.method_24515(),
                        // Skip storage this worker is avoiding after a failed trip.
                        pos -> !worker.isAvoided(pos, gameTime));
                if (source.isPresent()) {
                    worker.supplySlot = i;
                    worker.supplyAmount = Math.min(outstanding, SettlementConfig.get().builderCarryLimit);
                    return begin(worker, WorkerController.Phase.COLLECT, source.get(), gameTime);
                }
                // A second search ignores avoidance. If any slot has stock only in avoided
                // storage, the result is UNREACHABLE. Slots fully covered by other builders' trips
                // count as NOTHING_AVAILABLE.
                onlyUnreachable |= index.findNearestIn(BuildingType.WAREHOUSE, matches.get(), villager.method_24515()).isPresent();
            }
            worker.enter(WorkerController.State.IDLE, gameTime);
            return onlyUnreachable ? Result.UNREACHABLE : Result.NOTHING_AVAILABLE;
        }

        switch (worker.phase) {
            case COLLECT -> collect(level, project, index, worker, villager, carried, gameTime);
            case DELIVER -> deliver(level, settlement, project, worker, villager, carried, needed, gameTime);
            case RETURN -> returnLeftovers(level, settlement, index, worker, villager, carried, material, gameTime);
            // Any other phase just clears the errand.
            default -> reset(worker, gameTime);
        }
        return Result.SUPPLYING;
    }

    private static void collect(class_3218 level, ConstructionProject project,
                                SettlementResourceIndex index,
                                WorkerController worker, class_1646 villager, class_1277 carried, long gameTime) {
        // supplySlot is bounds-checked because the materials list may have changed since the slot
        // was picked.
        Optional<Predicate<class_1799>> slot = worker.supplySlot >= 0 && worker.supplySlot < project.materials().size()
                ? slotFilter(project.materials().get(worker.supplySlot)) : Optional.empty();
        Optional<class_1263> warehouse = LumberjackJob.containerAt(level, worker.target);
        // The slot, the storage or the project's need may be gone by now.
        if (slot.isEmpty() || warehouse.isEmpty() || project.status() != ConstructionStatus.WAITING_FOR_MATERIALS) {
            reset(worker, gameTime);
            return;
        }

        if (!WorkerSteering.withinHorizontal(villager, worker.target, STORAGE_REACH, 2.0)) {
            worker.enter(WorkerController.State.TRAVELING, gameTime);
            WorkerSteering.steer(worker, villager, worker.target, 1, gameTime);
            // After 300 ticks the storage is avoided for 600 ticks, and the collect pick skips it
            // until then.
            if (gameTime - worker.stateSince > 300L) {
                worker.fail("storage unreachable " + worker.target.method_23854());
                worker.avoid(worker.target, gameTime + 600L);
                reset(worker, gameTime);
            }
            return;
        }

        worker.enter(WorkerController.State.WORKING, gameTime);
        WorkerSteering.look(villager, worker.target);
        int taken = ContainerTransfer.move(warehouse.get(), carried, slot.get(), worker.supplyAmount);
        // The index is refreshed right after the move, so later searches see the storage's new
        // contents.
        index.update(worker.target, warehouse.get());
        villager.method_23667(class_1268.field_5808, true);
        if (taken == 0) {
            // Nothing to take after all; the next pick asks the updated index.
            reset(worker, gameTime);
            return;
        }
        // Switches straight to delivery without going through begin; supplySlot and supplyAmount
        // stay set, so other builders keep counting this trip while it travels.
        worker.phase = WorkerController.Phase.DELIVER;
        worker.target = project.placement().anchor();
        worker.enter(WorkerController.State.TRAVELING, gameTime);
    }

    private static void deliver(class_3218 level, Settlement settlement, ConstructionProject project,
                                WorkerController worker, class_1646 villager, class_1277 carried,
                                Predicate<class_1799> needed, long gameTime) {
        class_2338 core = project.placement().anchor();
        if (project.status() != ConstructionStatus.WAITING_FOR_MATERIALS
                || ContainerTransfer.count(carried, needed) == 0) {
            reset(worker, gameTime);
            return;
        }
        if (!WorkerSteering.withinHorizontal(villager, core, CORE_REACH, 3.0)) {
            worker.enter(WorkerController.State.TRAVELING, gameTime);
            WorkerSteering.steer(worker, villager, core, 2, gameTime);
            if (gameTime - worker.stateSince > 300L) {
                // Give up instead of walking forever; keep the load and retry
                // after a pause.
                worker.fail("foundation core unreachable " + core.method_23854());
                // reset leaves waitUntil untouched, so the pause survives it and the load is kept
                // for the retry.
                worker.waitUntil = gameTime + RETRY_TICKS;
                reset(worker, gameTime);
            }
            return;
        }

        worker.enter(WorkerController.State.WORKING, gameTime);
        WorkerSteering.look(villager, core);
        // The core takes from the whole carried inventory, not only the collected slot.
        int accepted = ConstructionSites.deliverFromContainer(level, settlement, carried);
        villager.method_23667(class_1268.field_5808, true);
        if (accepted > 0) {
            worker.completedTasks++;
            worker.consecutiveFailures = 0;
            // A successful delivery lifts all avoidance.
            worker.stopAvoiding();
        }
        // Whatever the core refused stays carried; the next pass decides what
        // happens to it.
        reset(worker, gameTime);
    }

    private static void returnLeftovers(class_3218 level, Settlement settlement,
                                        SettlementResourceIndex index,
                                        WorkerController worker, class_1646 villager,
                                        class_1277 carried, Predicate<class_1799> material, long gameTime) {
        if (ContainerTransfer.count(carried, material) == 0) {
            reset(worker, gameTime);
            return;
        }
        Optional<class_1263> target = worker.target == null ? Optional.empty()
                : LumberjackJob.containerAt(level, worker.target);
        if (target.isEmpty() || !hasFreeSlot(target.get())) {
            // No target yet, or it is gone or full: pick the nearest warehouse
            // storage with a free slot, skipping avoided ones.
            Optional<class_2338> next = findWarehouseWithFreeSlot(level, settlement, villager.method_24515(), worker, gameTime);
            if (next.isEmpty()) {
                // Nowhere to return to — park the load and retry after a
                // pause so this does not spin per tick.
                worker.fail("warehouses full or not loaded");
                worker.waitUntil = gameTime + RETRY_TICKS;
                reset(worker, gameTime);
                return;
            }
            // Only picks the target this tick. Walking starts on the next tick, when the target
            // resolves to a container.
            worker.target = next.get();
            return;
        }

        if (!WorkerSteering.withinHorizontal(villager, worker.target, STORAGE_REACH, 2.0)) {
            worker.enter(WorkerController.State.TRAVELING, gameTime);
            WorkerSteering.steer(worker, villager, worker.target, 1, gameTime);
            if (gameTime - worker.stateSince > 300L) {
                // A warehouse that cannot be reached: avoid it for a while and
                // start over.
                worker.fail("warehouse unreachable " + worker.target.method_23854());
                worker.avoid(worker.target, gameTime + 600L);
                reset(worker, gameTime);
            }
            return;
        }

        worker.enter(WorkerController.State.WORKING, gameTime);
        WorkerSteering.look(villager, worker.target);
        // Moves every carried material, filled slots included. If the storage fills first,
        // clearing the target below makes the next tick pick another one or reset once nothing is
        // left.
        ContainerTransfer.move(carried, target.get(), material, Integer.MAX_VALUE);
        index.update(worker.target, target.get());
        villager.method_23667(class_1268.field_5808, true);
        worker.target = null;
    }

    /** Puts carried project materials back into loaded warehouse storage, as
     * far as there is room. */
    static void returnCarriedMaterials(class_3218 level, Settlement settlement,
                                              class_1646 villager, ConstructionProject project) {
        class_1277 carried = villager.method_35199();
        Predicate<class_1799> material = stack -> isMaterial(project, stack);
        if (ContainerTransfer.count(carried, material) == 0) return;
        for (BuildingRecord building : settlement.buildings().values()) {
            if (building.type() != BuildingType.WAREHOUSE || !BuildingSurvey.isLoaded(level, building.bounds())) continue;
            BuildingSurvey.forEachStorage(level, building.bounds(), container -> {
                // Checked before each move so the loop stops moving once the carried stock runs
                // out.
                if (ContainerTransfer.count(carried, material) > 0) {
                    ContainerTransfer.move(carried, (class_1263) container, material, Integer.MAX_VALUE);
                }
            });
            if (ContainerTransfer.count(carried, material) == 0) return;
        }
        // Whatever did not fit stays carried.
    }

    // ── shared helpers ─────────────────────────────────────────────────────

    /** Material for this slot that other builders are already collecting or
     * carrying to the core, so two builders do not fetch the same shortfall. */
    private static int inFlight(class_3218 level, ConstructionProject project, Collection<WorkerController> allWorkers,
                                WorkerController self, int slotIndex) {
        int total = 0;
        for (WorkerController other : allWorkers) {
            // Only other builders count; the asking worker is excluded.
            if (other == self || other.job != JobType.BUILDER) continue;
            // A collector counts its planned amount. A deliverer counts what it actually carries
            // for this slot, and nothing if no villager is found for it.
            if (other.phase == WorkerController.Phase.COLLECT && other.supplySlot == slotIndex) {
                total += other.supplyAmount;
            } else if (other.phase == WorkerController.Phase.DELIVER
                    && level.method_66347(other.resident) instanceof class_1646 villager) {
                total += ContainerTransfer.count(villager.method_35199(),
                        stack -> neededSlot(project, stack) == slotIndex);
            }
        }
        return total;
    }

    /** Index of the unfilled material slot {@code stack} would count toward,
     * or -1. Stacks with changed components never count. */
    static int neededSlot(ConstructionProject project, class_1799 stack) {
        if (!stack.method_57380().method_57848()) return -1;
        for (int i = 0; i < project.materials().size(); i++) {
            ConstructionProject.MaterialSlot slot = project.materials().get(i);
            // The first unfilled matching slot wins, so one stack counts toward only one slot.
            if (slot.remaining() > 0 && slot.resolve().filter(m -> m.matches(stack)).isPresent()) return i;
        }
        return -1;
    }

    /** Whether {@code stack} is one of the project's materials, whether or not
     * its slot is already filled. */
    static boolean isMaterial(ConstructionProject project, class_1799 stack) {
        return stack.method_57380().method_57848()
                && project.materials().stream().anyMatch(slot -> slot.resolve().filter(m -> m.matches(stack)).isPresent());
    }

    private static Optional<Predicate<class_1799>> slotFilter(ConstructionProject.MaterialSlot slot) {
        // Empty when the slot does not resolve; such slots are skipped when picking what to
        // collect.
        return slot.resolve().map(m -> (Predicate<class_1799>) stack ->
                stack.method_57380().method_57848() && m.matches(stack));
    }

    private static boolean hasWarehouse(Settlement settlement) {
        return settlement.buildings().values().stream().anyMatch(b -> b.type() == BuildingType.WAREHOUSE);
    }

    /** Does {@code container} have at least one empty slot? */
    private static boolean hasFreeSlot(class_1263 container) {
        for (int slot = 0; slot < container.method_5439(); slot++) {
            if (container.method_5438(slot).method_7960()) return true;
        }
        return false;
    }

    /** The nearest loaded warehouse storage with a free slot, skipping storage
     * the worker is avoiding. */
    private static Optional<class_2338> findWarehouseWithFreeSlot(class_3218 level, Settlement settlement,
                                                                class_2338 near, WorkerController worker, long gameTime) {
        // A one-element array so the lambda can update the running best.
        class_2338[] best = new class_2338[1];
        for (BuildingRecord building : settlement.buildings().values()) {
            if (building.type() != BuildingType.WAREHOUSE || !BuildingSurvey.isLoaded(level, building.bounds())) continue;
            BuildingSurvey.forEachStorage(level, building.bounds(), container -> {
                class_2338 pos = container.method_11016();
                if (hasFreeSlot((class_1263) container)
                        && !worker.isAvoided(pos, gameTime)
                        && (best[0] == null || pos.method_10262(near) < best[0].method_10262(near))) {
                    best[0] = pos.method_10062();
                }
            });
        }
        return Optional.ofNullable(best[0]);
    }

    private static Result begin(WorkerController worker, WorkerController.Phase phase, class_2338 target, long gameTime) {
        worker.phase = phase;
        worker.target = target;
        worker.enter(WorkerController.State.TRAVELING, gameTime);
        return Result.SUPPLYING;
    }

    /** Clears the supply errand and goes idle. */
    static void reset(WorkerController worker, long gameTime) {
        worker.phase = WorkerController.Phase.NONE;
        worker.target = null;
        worker.supplySlot = -1;
        worker.supplyAmount = 0;
        worker.enter(WorkerController.State.IDLE, gameTime);
    }
}
