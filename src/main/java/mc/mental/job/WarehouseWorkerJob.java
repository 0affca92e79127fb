package mc.mental.job;

import java.util.Optional;
import java.util.function.Predicate;

import mc.mental.building.BuildingRecord;
import mc.mental.building.BuildingSurvey;
import mc.mental.building.BuildingType;
import mc.mental.building.Storehouses;
import mc.mental.food.FoodValues;
import mc.mental.settlement.Settlement;
import mc.mental.storage.ContainerTransfer;
import mc.mental.task.ReservationTable;

import net.minecraft.class_1263;
import net.minecraft.class_1268;
import net.minecraft.class_1277;
import net.minecraft.class_1646;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_3218;

/**
 * The warehouse worker's hauling job. An idle hauler picks the nearest unreserved pile in a
 * {@code logging_zone} or {@code field}, draws goods from it, and carries them to the storehouse
 * that takes them.
 *
 * <p>The walk to the pile is covered by the pile's reservation, so another hauler cannot pick
 * the same pile.
 */
public final class WarehouseWorkerJob {
    /** Reservation-key prefix for piles. */
    static final String PILE_PREFIX = "pile:";

    /** Items a hauler carries per round trip. */
    static final int CARRY_LIMIT = 128;

    /**
     * Seed stock left in a pile for the farmer; only what stands above it gets hauled.
     */
    static final int SEED_STOCK_RESERVE = 16;

    /** How long a pile reservation lasts. */
    private static final long RESERVATION_TTL = 200L;

    /** Delivery reach. */
    private static final double STORAGE_REACH = 2.5;

    /** Pile scans run on a stagger cadence instead of every tick. */
    private static final int CLAIM_INTERVAL = 10;

    /** When nowhere can take the load, wait at least this long before looking again. */
    private static final int FULL_RETRY_TICKS = 100;

    private WarehouseWorkerJob() {
    }

    static void tick(class_3218 level, Settlement settlement, ReservationTable reservations, WorkerController worker,
            class_1646 villager, long gameTime) {
        // waitUntil pauses every phase after a failure, including a delivery under way.
        if (gameTime < worker.waitUntil) {
            return;
        }

        class_1277 inventory = villager.method_35199();
        // Only goods are counted. Other items in the pack are never delivered and only reduce what
        // fits.
        int carried = ContainerTransfer.count(inventory, WarehouseWorkerJob::isGoods);

        // A load in hand is delivered before a new pile is picked.
        if (worker.phase == WorkerController.Phase.NONE) {
            // The stagger cadence applies only to picking new work. Collect and deliver run every
            // tick.
            if ((gameTime + worker.stagger) % CLAIM_INTERVAL != 0) {
                return;
            }
            // A load already in the pack goes straight to delivery instead of drawing more.
            if (carried > 0) {
                worker.phase = WorkerController.Phase.DELIVER;
                worker.target = null; // the delivery leg chooses the destination
                worker.enter(WorkerController.State.TRAVELING, gameTime);
                return;
            }
            Optional<class_2338> pile = findHaulablePile(level, settlement, reservations, worker, villager.method_24515(), gameTime);
            if (pile.isEmpty()) {
                worker.enter(WorkerController.State.IDLE, gameTime);
                return;
            }
            worker.phase = WorkerController.Phase.COLLECT;
            worker.taskKey = PILE_PREFIX + pile.get().method_10063();
            worker.target = pile.get();
            // The result is not checked here; collect reserves again next tick and resets if the
            // pile was claimed in between.
            reservations.tryReserve(worker.taskKey, worker.resident, gameTime, RESERVATION_TTL);
            worker.enter(WorkerController.State.TRAVELING, gameTime);
            return;
        }

        switch (worker.phase) {
            case COLLECT -> collect(level, reservations, worker, villager, inventory, carried, gameTime);
            case DELIVER -> deliver(level, settlement, worker, villager, inventory, carried, gameTime);
            default -> reset(worker, reservations, gameTime);
        }
    }

    /**
     * Stands at the pile and draws plain goods first, then spare seed stock above the reserve for
     * whatever room is left. The reservation is released once the drawing is done.
     */
    private static void collect(class_3218 level, ReservationTable reservations, WorkerController worker,
            class_1646 villager, class_1277 inventory, int carried, long gameTime) {
        Optional<class_1263> pile = LumberjackJob.containerAt(level, worker.target);
        // Re-reserving every tick holds the claim through the walk. A failure means another hauler
        // holds the pile, and the errand is dropped, as it is when the pile falls to nothing
        // haulable.
        if (pile.isEmpty() || !reservations.tryReserve(worker.taskKey, worker.resident, gameTime, RESERVATION_TTL)
                || haulable(pile.get()) == 0) {
            reset(worker, reservations, gameTime);
            return;
        }
        if (!WorkerSteering.withinHorizontal(villager, worker.target, STORAGE_REACH, 2.0)) {
            worker.enter(WorkerController.State.TRAVELING, gameTime);
            WorkerSteering.steer(worker, villager, worker.target, 1, gameTime);
            // Gives up once the worker has been in its current state for more than 300 ticks.
            if (gameTime - worker.stateSince > 300L) {
                worker.fail("log pile unreachable " + worker.target.method_23854());
                reset(worker, reservations, gameTime);
            }
            return;
        }
        worker.enter(WorkerController.State.WORKING, gameTime);
        WorkerSteering.look(villager, worker.target);
        // Room never goes negative, even when the pack already holds more than CARRY_LIMIT goods.
        int room = Math.max(0, CARRY_LIMIT - carried);
        int taken = ContainerTransfer.move(pile.get(), inventory, WarehouseWorkerJob::isPlainGoods, room);
        // Seed stock is drawn only above the reserve, after plain goods have filled the room. A
        // pile with 40 seed stock and 100 room left yields 24.
        int spare = Math.max(0, ContainerTransfer.count(pile.get(), WarehouseWorkerJob::isSeedStock) - SEED_STOCK_RESERVE);
        if (spare > 0 && taken < room) {
            // Both room and spare cap the draw, so the reserve stays in the pile even when the
            // pack could take more.
            taken += ContainerTransfer.move(pile.get(), inventory, WarehouseWorkerJob::isSeedStock, Math.min(room - taken, spare));
        }
        villager.method_23667(class_1268.field_5808, true);

        // Done with the pile either way: the reservation belongs to the drawing, not the carrying.
        reservations.release(worker.taskKey, worker.resident);
        worker.taskKey = null;

        if (taken == 0 && carried == 0) {
            // Pack full of something that is neither log nor food: nothing can be drawn.
            worker.fail("cannot carry logs (inventory full)");
            reset(worker, reservations, gameTime);
            worker.waitUntil = gameTime + FULL_RETRY_TICKS;
            return;
        }
        // Target cleared so that deliver chooses the storehouse for the first cargo.
        worker.phase = WorkerController.Phase.DELIVER;
        worker.target = null;
        worker.enter(WorkerController.State.TRAVELING, gameTime);
    }

    /**
     * Carries the load in turns: food goes to the food store first and dry goods to the warehouse
     * on a later trip, unless the warehouse is the food store and takes everything at once.
     */
    private static void deliver(class_3218 level, Settlement settlement, WorkerController worker,
            class_1646 villager, class_1277 inventory, int carried, long gameTime) {
        // Only an empty pack completes the trip and clears the failure streak.
        if (carried == 0) {
            // Everything stored: the round trip is complete.
            worker.completedTasks++;
            worker.consecutiveFailures = 0;
            // No pile reservation is held while delivering, so no table is passed.
            reset(worker, null, gameTime);
            return;
        }
        Optional<Cargo> cargo = nextCargo(settlement, inventory);
        if (cargo.isEmpty()) {
            reset(worker, null, gameTime);
            return;
        }
        BuildingType destination = cargo.get().destination();
        Optional<class_1263> target = worker.target == null
                ? Optional.<class_1263>empty()
                : LumberjackJob.containerAt(level, worker.target);
        // A held target must still lie in the right building and have room for this cargo.
        boolean usable = target.isPresent()
                && standsIn(settlement, worker.target, destination)
                && LumberjackJob.hasSpaceFor(target.get(), inventory, cargo.get().filter());
        if (!usable) {
            // The search applies the cargo filter, so a store holding other goods still qualifies
            // if this cargo fits.
            Optional<class_2338> next = findStoreSpace(level, settlement, destination, inventory, villager.method_24515(), cargo.get().filter());
            // With nowhere to store, the load is kept, the phase stays DELIVER, and the search is
            // retried after 100 ticks.
            if (next.isEmpty()) {
                worker.fail(destination.method_15434() + " full or not loaded");
                worker.enter(WorkerController.State.IDLE, gameTime);
                worker.waitUntil = gameTime + FULL_RETRY_TICKS;
                return;
            }
            // Only records the store in this tick; the walk starts on the next tick.
            worker.target = next.get();
            worker.enter(WorkerController.State.TRAVELING, gameTime);
            return;
        }
        if (!WorkerSteering.withinHorizontal(villager, worker.target, STORAGE_REACH, 2.0)) {
            worker.enter(WorkerController.State.TRAVELING, gameTime);
            WorkerSteering.steer(worker, villager, worker.target, 1, gameTime);
            // After 300 ticks en route, the store is forgotten and another is searched for, while
            // the load stays in the pack.
            if (gameTime - worker.stateSince > 300L) {
                worker.fail(destination.method_15434() + " unreachable " + worker.target.method_23854());
                worker.target = null;
                worker.enter(WorkerController.State.IDLE, gameTime);
            }
            return;
        }
        worker.enter(WorkerController.State.WORKING, gameTime);
        WorkerSteering.look(villager, worker.target);
        // Moves every matching item that fits; anything that doesn't fit stays in the pack for a
        // later leg.
        ContainerTransfer.move(inventory, target.get(), cargo.get().filter(), Integer.MAX_VALUE);
        villager.method_23667(class_1268.field_5808, true);
        worker.target = null;
        // The rest of the load waits for the next leg of the round trip.
    }

    /** What a full hand should be carried next, and where it belongs. */
    private record Cargo(BuildingType destination, Predicate<class_1799> filter) {
    }

    /**
     * Empty only when the pack holds no goods.
     */
    private static Optional<Cargo> nextCargo(Settlement settlement, class_1263 inventory) {
        BuildingType foodStore = Storehouses.foodStoreType(settlement);
        if (foodStore == BuildingType.WAREHOUSE) {
            // The warehouse stores food too: everything goes there.
            return ContainerTransfer.count(inventory, WarehouseWorkerJob::isGoods) > 0
                    ? Optional.of(new Cargo(BuildingType.WAREHOUSE, WarehouseWorkerJob::isGoods))
                    : Optional.empty();
        }
        if (ContainerTransfer.count(inventory, FoodValues::isFood) > 0) {
            return Optional.of(new Cargo(Storehouses.destinationFor(settlement, true), FoodValues::isFood));
        }
        return ContainerTransfer.count(inventory, WarehouseWorkerJob::isDryGoods) > 0
                ? Optional.of(new Cargo(BuildingType.WAREHOUSE, WarehouseWorkerJob::isDryGoods))
                : Optional.empty();
    }

    /** Whether a position stands inside a building of the wanted type. */
    private static boolean standsIn(Settlement settlement, class_2338 pos, BuildingType type) {
        return settlement.buildings().values().stream()
                .anyMatch(b -> b.type() == type && b.contains(pos));
    }

    /** The nearest loaded pile with haulable goods inside a {@code logging_zone} or {@code field}, not reserved by another worker. */
    private static Optional<class_2338> findHaulablePile(class_3218 level, Settlement settlement, ReservationTable reservations,
            WorkerController worker, class_2338 near, long gameTime) {
        class_2338[] best = new class_2338[1];
        for (BuildingRecord zone : settlement.buildings().values()) {
            if (zone.type() != BuildingType.LOGGING_ZONE && zone.type() != BuildingType.FIELD) {
                continue;
            }
            BuildingSurvey.forEachStorage(level, zone.bounds(), blockEntity -> {
                class_2338 pos = blockEntity.method_11016();
                if (haulable((class_1263) blockEntity) == 0) {
                    return;
                }
                if (reservations.isReservedByOther(PILE_PREFIX + pos.method_10063(), worker.resident, gameTime)) {
                    return;
                }
                // Nearest by squared distance, with ties keeping the pile found first.
                if (best[0] == null || pos.method_10262(near) < best[0].method_10262(near)) {
                    best[0] = pos;
                }
            });
        }
        return Optional.ofNullable(best[0]);
    }

    /**
     * The nearest non-full storage of the wanted type, checked against the very load in hand.
     */
    private static Optional<class_2338> findStoreSpace(class_3218 level, Settlement settlement,
            BuildingType type, class_1263 cargo, class_2338 near, Predicate<class_1799> filter) {
        class_2338[] best = new class_2338[1];
        for (BuildingRecord store : settlement.buildings().values()) {
            if (store.type() != type) {
                continue;
            }
            // Each store offers its own best pile, and the nearest across all stores wins.
            LumberjackJob.findPileWithSpace(level, store, cargo, near, filter).ifPresent(pos -> {
                if (best[0] == null || pos.method_10262(near) < best[0].method_10262(near)) {
                    best[0] = pos;
                }
            });
        }
        return Optional.ofNullable(best[0]);
    }

    /** Anything a warehouse worker stacks: felled trunks and harvested food. */
    public static boolean isGoods(class_1799 stack) {
        return LumberjackJob.isLog(stack) || FoodValues.isFood(stack);
    }

    /** Goods other than food: the cargo that goes to the warehouse. */
    static boolean isDryGoods(class_1799 stack) {
        return isGoods(stack) && !FoodValues.isFood(stack);
    }

    /** Goods other than seed stock. */
    static boolean isPlainGoods(class_1799 stack) {
        return isGoods(stack) && !FarmerJob.isSeedStock(stack);
    }

    /** Seed stock alone, which is hauled only when there is room for it beside the plain goods. */
    static boolean isSeedStock(class_1799 stack) {
        return isGoods(stack) && FarmerJob.isSeedStock(stack);
    }

    /**
     * This is what collect could draw: all plain goods plus seed stock above 16. 10 logs and 20
     * seed stock give 14, while 10 seed stock alone gives 0, so such a pile is never picked.
     */
    static int haulable(class_1263 pile) {
        return ContainerTransfer.count(pile, WarehouseWorkerJob::isPlainGoods)
                + Math.max(0, ContainerTransfer.count(pile, WarehouseWorkerJob::isSeedStock) - SEED_STOCK_RESERVE);
    }

    /**
     * Returns to idle, releasing any pile reservation still held so the pile is not barred from
     * other haulers until the reservation expires.
     */
    private static void reset(WorkerController worker, ReservationTable reservations, long gameTime) {
        // The taskKey is cleared even when no table is given to release it from.
        if (worker.taskKey != null && reservations != null) {
            reservations.release(worker.taskKey, worker.resident);
        }
        worker.taskKey = null;
        worker.phase = WorkerController.Phase.NONE;
        worker.target = null;
        worker.enter(WorkerController.State.IDLE, gameTime);
    }
}
