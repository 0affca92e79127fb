/*
 * Runs one farmer villager's step each tick as a small phase machine. When the phase is NONE the
 * step picks DELIVER, COLLECT or FARM from the current load and the fields' open work, and later
 * ticks run that phase until it finishes or fails and reset returns it to NONE. The
 * WorkerController fields phase, taskBuilding, target, fieldTask and taskKey carry the job between
 * ticks. Crop cells are held in the shared ReservationTable, so two farmers never work the same
 * cell at once.
 */
package mc.mental.job;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Predicate;

import mc.mental.building.BuildingRecord;
import mc.mental.building.BuildingSurvey;
import mc.mental.building.BuildingType;
import mc.mental.config.SettlementConfig;
import mc.mental.farming.Fields;
import mc.mental.food.FoodValues;
import mc.mental.settlement.Settlement;
import mc.mental.storage.ContainerTransfer;
import mc.mental.task.ReservationTable;

import net.minecraft.class_1263;
import net.minecraft.class_1268;
import net.minecraft.class_1277;
import net.minecraft.class_1542;
import net.minecraft.class_1646;
import net.minecraft.class_1747;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2302;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

/**
 * One step of the farmer's loop: field upkeep, seed collection, and produce delivery.
 */
final class FarmerJob {

  /** Load (produce plus seeds above the reserve) that sends the farmer to deliver. */
  static final int CARRY_LIMIT = 32;

  /** Seeds kept back for planting, or SEED_PER_KIND of each kind carried where that is more; anything above
   *  counts towards the load. */
  static final int SEED_RESERVE = 16;

  /** How many seeds of each kind the farmer keeps after delivering. */
  static final int SEED_PER_KIND = 8;

  /**
   * Lifetime given to a cell reservation; farm renews it on every tick, so it only lapses once the
   * farmer stops working the cell.
   */
  private static final long RESERVATION_TTL = 200L;
  private static final double WORK_REACH = 3.0;
  private static final double STORAGE_REACH = 2.5;
  /**
   * Idle farmers look for work only on ticks where now plus their stagger is a multiple of this,
   * which spreads the searches across workers.
   */
  private static final int CLAIM_INTERVAL = 10;
  /**
   * Ticks an idle or failed farmer waits before its next step runs.
   */
  private static final int IDLE_BACKOFF_TICKS = 60;

  /** Seeds are any block items that place a crop, whatever mod adds the crop. */
  private static final Predicate<class_1799> SEEDS = stack -> cropFor(stack) != null;

  /** The distinct crop blocks present in the inventory: each seed item mapped to the block it grows. */
  private static java.util.Set<class_2248> cropsCarried(class_1277 inventory) {
    // A set keyed by the planted block, so two stacks of the same seed count as one kind.
    java.util.Set<class_2248> carried = new java.util.HashSet<>();
    for (int slot = 0; slot < inventory.method_5439(); slot++) {
      class_2680 crop = cropFor(inventory.method_5438(slot));
      if (crop != null) carried.add(crop.method_26204());
    }
    return carried;
  }

  /** Seeds above what the farmer keeps for planting. */
  private static int spareSeeds(class_1277 inventory, int seeds) {
    // The reserve is the larger of SEED_RESERVE and SEED_PER_KIND per carried kind; with three
    // kinds and 30 seeds, 24 are kept and 6 are spare, while one kind keeps 16.
    return Math.max(0, seeds - Math.max(SEED_RESERVE, SEED_PER_KIND * cropsCarried(inventory).size()));
  }

  /**
   * Compares by block, so any state of that crop matches; non-seed stacks never match.
   */
  private static boolean isKind(class_1799 stack, class_2248 crop) {
    class_2680 planted = cropFor(stack);
    return planted != null && planted.method_27852(crop);
  }

  /**
   * True only for seeds whose crop block is missing from the given set; non-seeds are never new.
   */
  private static boolean isNewKind(class_1799 stack, java.util.Set<class_2248> carried) {
    class_2680 crop = cropFor(stack);
    return crop != null && !carried.contains(crop.method_26204());
  }

  /** Seed stock is anything that grows a crop, not just vanilla seeds. */
  static boolean isSeedStock(class_1799 stack) {
    return SEEDS.test(stack);
  }

  /** Food-valued produce that is not itself seed stock. */
  static final Predicate<class_1799> PRODUCE =
      stack -> !stack.method_7960() && cropFor(stack) == null && FoodValues.isFood(stack);

  /** The block a held seed plants, or null when the stack is not a seed. Any crop counts. */
  @org.jetbrains.annotations.Nullable
  static class_2680 cropFor(class_1799 stack) {
    // A seed is a non-empty stack whose item places a block that is a class_2302; the result is
    // that block's default state.
    return !stack.method_7960() && stack.method_7909() instanceof class_1747 item
        && item.method_7711() instanceof class_2302 crop ? crop.method_9564() : null;
  }

  private FarmerJob() {}

  /** One worker step. */
  static void tick(
      class_3218 level,
      Settlement settlement,
      ReservationTable reservations,
      Map<UUID, Fields.FieldScan> scans,
      WorkerController worker,
      class_1646 villager,
      long now) {
    // waitUntil holds the backoff that the idle and failure paths set.
    if (now < worker.waitUntil) return;
    class_1277 inventory = villager.method_35199();
    int produce = ContainerTransfer.count(inventory, PRODUCE);
    int seeds = ContainerTransfer.count(inventory, SEEDS);
    // PRODUCE excludes seed stock, so no stack is counted twice in the load.
    int load = produce + spareSeeds(inventory, seeds);

    // Empty when no building is assigned, when the building is gone, or when it is no longer a
    // FIELD; an active phase then resets.
    Optional<BuildingRecord> field =
        Optional.ofNullable(worker.taskBuilding)
            .map(id -> settlement.buildings().get(id))
            .filter(b -> b.type() == BuildingType.FIELD);
    if (worker.phase == WorkerController.Phase.NONE) {
      // With stagger 3, the search runs at now 7, 17, 27 and so on.
      if ((now + worker.stagger) % CLAIM_INTERVAL != 0) return;
      // A full load is delivered first; with no field in the settlement begin does nothing and the
      // farmer stays in NONE.
      if (load >= CARRY_LIMIT) {
        begin(worker, WorkerController.Phase.DELIVER, nearestField(settlement, villager.method_24515()), null, now);
        return;
      }
      // The first loaded field with work takes the ticket; unloaded fields are skipped.
      for (BuildingRecord candidate : settlement.buildings().values()) {
        if (candidate.type() != BuildingType.FIELD
            || !BuildingSurvey.isLoaded(level, candidate.bounds())) continue;
        // A field with no seeds in hand is still workable when an attached store holds some: the farmer routes to
        // collect them.
        boolean storeHasSeeds = seeds == 0 && storeWith(level, candidate, SEEDS, villager.method_24515()).isPresent();
        // Planting tasks are offered only when seeds are in hand or can be fetched, and cells
        // another resident holds are filtered out.
        Optional<Fields.Task> task = Fields.findTask(
            level,
            candidate.bounds(),
            scans.computeIfAbsent(candidate.id(), id -> new Fields.FieldScan()),
            seeds > 0 || storeHasSeeds,
            pos -> !reservations.isReservedByOther("crop:" + pos.method_10063(), worker.resident, now));
        if (task.isEmpty()) continue;
        if (task.get().work() != Fields.Work.HARVEST && seeds == 0) {
          // No seeds on hand but this field's work needs them: route to collect. If no seed is in the store, the
          // collect step fails.
          begin(worker, WorkerController.Phase.COLLECT, candidate, null, now);
          return;
        }
        // The result is not checked here; farm calls tryReserve again on its first tick and resets
        // if another resident holds the cell.
        reservations.tryReserve(task.get().reservationKey(), worker.resident, now, RESERVATION_TTL);
        worker.fieldTask = task.get();
        worker.taskKey = task.get().reservationKey();
        begin(worker, WorkerController.Phase.FARM, candidate, task.get().pos(), now);
        return;
      }
      // No field has work but something is carried, so it is handed over now instead of waiting
      // for a full load.
      if (load > 0) {
        begin(worker, WorkerController.Phase.DELIVER, nearestField(settlement, villager.method_24515()), null, now);
        return;
      }
      worker.enter(WorkerController.State.IDLE, now);
      worker.lastFailure = "no field work";
      worker.waitUntil = now + IDLE_BACKOFF_TICKS;
      return;
    }
    // Any phase other than NONE needs its field, so a deleted or retyped field drops the job and
    // its reservation.
    if (field.isEmpty()) {
      reset(worker, reservations, now);
      return;
    }
    switch (worker.phase) {
      case FARM -> farm(level, reservations, worker, villager, inventory, seeds, now);
      case COLLECT -> collectSeeds(level, field.get(), reservations, worker, villager, inventory, now);
      case DELIVER -> deliver(level, field.get(), reservations, worker, villager, inventory, seeds, now);
      default -> reset(worker, reservations, now);
    }
  }

  private static void farm(
      class_3218 level,
      ReservationTable reservations,
      WorkerController worker,
      class_1646 villager,
      class_1277 inventory,
      int seeds,
      long now) {
    Fields.Task task = worker.fieldTask;
    // The task must exist, the reservation must still be held, and the cell must still need its
    // work; planting also requires seeds on hand.
    if (task == null
        || !reservations.tryReserve(worker.taskKey, worker.resident, now, RESERVATION_TTL)
        || !Fields.stillValid(level, task, seeds > 0 || task.work() == Fields.Work.HARVEST)) {
      reset(worker, reservations, now);
      return;
    }
    // While out of reach the farmer walks; after more than 300 ticks since stateSince the cell is
    // given up as unreachable.
    if (!WorkerSteering.withinHorizontal(villager, task.pos(), WORK_REACH, 3.0)) {
      worker.enter(WorkerController.State.TRAVELING, now);
      WorkerSteering.steer(worker, villager, task.pos(), 1, now);
      if (now - worker.stateSince > 300L) {
        worker.fail("field cell unreachable " + task.pos().method_23854());
        reset(worker, reservations, now);
      }
      return;
    }
    worker.enter(WorkerController.State.WORKING, now);
    WorkerSteering.look(villager, task.pos());
    // The farmer must stay in WORKING for farmWorkTicks before the work lands; earlier ticks
    // return here.
    if (now - worker.stateSince < SettlementConfig.get().farmWorkTicks) return;

    class_2338 pos = task.pos();
    switch (task.work()) {
      case TILL -> {
        level.method_8501(pos, class_2246.field_10362.method_9564());
        level.method_8396(null, pos, class_3417.field_14846, class_3419.field_15245, 1.0F, 1.0F);
      }
      case PLANT -> plant(level, inventory, pos);
      case HARVEST -> {
        class_2680 state = level.method_8320(pos);
        // Drops are computed from the state before the cell is broken, since the state is gone
        // afterwards.
        List<class_1799> drops = class_2248.method_9609(state, level, pos, null, villager, class_1799.field_8037);
        // The drops are gathered by hand, so the block is broken without dropping them.
        if (!level.method_8651(pos, false, villager)) {
          reset(worker, reservations, now);
          return;
        }
        for (class_1799 drop : drops) {
          // Whatever the inventory cannot hold is spawned as an item entity at the farmer's
          // position.
          class_1799 rest = inventory.method_5491(drop);
          if (!rest.method_7960()) {
            level.method_8649(new class_1542(level, villager.method_23317(), villager.method_23318(),
                villager.method_23321(), rest));
          }
        }
        // The soil survives a harvest: replant right away on the farmland left behind.
        if (level.method_8320(pos.method_10074()).method_27852(class_2246.field_10362)) plant(level, inventory, pos);
      }
    }
    villager.method_23667(class_1268.field_5808, true);
    // A finished task clears the failure streak, and reset releases the cell reservation.
    worker.completedTasks++;
    worker.consecutiveFailures = 0;
    reset(worker, reservations, now);
  }

  private static void plant(class_3218 level, class_1277 inventory, class_2338 pos) {
    if (!level.method_8320(pos).method_26215()) return;
    // The first stack of every kind carried: cells are spread across kinds by position.
    List<Integer> kinds = new ArrayList<>();
    java.util.Set<class_2248> seen = new java.util.HashSet<>();
    for (int slot = 0; slot < inventory.method_5439(); slot++) {
      class_2680 crop = cropFor(inventory.method_5438(slot));
      if (crop != null && seen.add(crop.method_26204())) kinds.add(slot);
    }
    if (kinds.isEmpty()) return;
    // The slot choice depends only on position: with two kinds, cell x=3, z=5 gives 98 mod 2 = 0,
    // the first kind; floorMod keeps negative coordinates in range, so x=-1, z=0 gives 1.
    int slot = kinds.get(Math.floorMod(pos.method_10263() * 31 + pos.method_10260(), kinds.size()));
    class_1799 stack = inventory.method_5438(slot);
    class_2680 crop = cropFor(stack);
    if (crop == null) return;
    // One seed is taken from the chosen stack before the crop is set.
    stack.method_7934(1);
    inventory.method_5431();
    level.method_8501(pos, crop);
    level.method_8396(null, pos, class_3417.field_17611, class_3419.field_15245, 1.0F, 1.0F);
  }

  private static void collectSeeds(
      class_3218 level,
      BuildingRecord field,
      ReservationTable reservations,
      WorkerController worker,
      class_1646 villager,
      class_1277 inventory,
      long now) {
    // The first tick picks the nearest store holding seeds; later ticks keep walking to that
    // target.
    if (worker.target == null) {
      Optional<class_2338> store = storeWith(level, field, SEEDS, villager.method_24515());
      if (store.isEmpty()) {
        worker.fail("no seeds in the field store");
        reset(worker, reservations, now);
        // Set after reset, because reset leaves waitUntil as it is.
        worker.waitUntil = now + IDLE_BACKOFF_TICKS;
        return;
      }
      worker.target = store.get();
    }
    if (!reachStorage(worker, villager, now, reservations)) return;
    Optional<class_1263> store = LumberjackJob.containerAt(level, worker.target);
    // If the container is gone when reached, nothing is moved, but the step still ends with a
    // reset.
    store.ifPresent(container -> ContainerTransfer.move(container, inventory, SEEDS, CARRY_LIMIT));
    villager.method_23667(class_1268.field_5808, true);
    reset(worker, reservations, now);
  }

  private static void deliver(
      class_3218 level,
      BuildingRecord field,
      ReservationTable reservations,
      WorkerController worker,
      class_1646 villager,
      class_1277 inventory,
      int seeds,
      long now) {
    // Recomputed each tick, because the kinds carried change as seeds are handed over.
    int spareSeeds = spareSeeds(inventory, seeds);
    // Nothing is left to hand over, so the delivery counts as done.
    if (ContainerTransfer.count(inventory, PRODUCE) == 0 && spareSeeds == 0) {
      worker.completedTasks++;
      reset(worker, reservations, now);
      return;
    }
    if (worker.target == null) {
      Optional<class_2338> store =
          LumberjackJob.findPileWithSpace(level, field, inventory, villager.method_24515(), PRODUCE.or(SEEDS));
      if (store.isEmpty()) {
        worker.fail("field store full");
        reset(worker, reservations, now);
        // A full store waits 120 ticks, twice the usual backoff.
        worker.waitUntil = now + 120L;
        return;
      }
      worker.target = store.get();
    }
    if (!reachStorage(worker, villager, now, reservations)) return;
    Optional<class_1263> store = LumberjackJob.containerAt(level, worker.target);
    // The container vanished; clearing target makes the next tick search for another store.
    if (store.isEmpty()) {
      worker.target = null;
      return;
    }
    // All produce goes; seeds are handled per kind below.
    ContainerTransfer.move(inventory, store.get(), PRODUCE, Integer.MAX_VALUE);
    // Each kind keeps SEED_PER_KIND for sowing; the excess of every carried crop, vanilla or modded, goes back.
    for (class_2248 kind : cropsCarried(inventory)) {
      // Holding 20 of one kind gives an excess of 12, which leaves 8 in the inventory.
      int excess = ContainerTransfer.count(inventory, stack -> isKind(stack, kind)) - SEED_PER_KIND;
      if (excess > 0) ContainerTransfer.move(inventory, store.get(), stack -> isKind(stack, kind), excess);
    }
    // Take up to SEED_PER_KIND seeds of kinds the farmer does not carry yet.
    java.util.Set<class_2248> carried = cropsCarried(inventory);
    ContainerTransfer.move(store.get(), inventory, stack -> isNewKind(stack, carried), SEED_PER_KIND);
    villager.method_23667(class_1268.field_5808, true);
    // The phase stays DELIVER, so the next tick rechecks the load and ends at the empty check once
    // nothing is left.
    worker.target = null; // the next pass finds a store again
  }

  private static boolean reachStorage(
      WorkerController worker, class_1646 villager, long now, ReservationTable reservations) {
    // Once within reach the farmer switches to WORKING and faces the store; otherwise it walks,
    // and after more than 300 ticks the job is dropped.
    if (WorkerSteering.withinHorizontal(villager, worker.target, STORAGE_REACH, 2.0)) {
      worker.enter(WorkerController.State.WORKING, now);
      WorkerSteering.look(villager, worker.target);
      return true;
    }
    worker.enter(WorkerController.State.TRAVELING, now);
    WorkerSteering.steer(worker, villager, worker.target, 1, now);
    if (now - worker.stateSince > 300L) {
      worker.fail("field store unreachable " + worker.target.method_23854());
      reset(worker, reservations, now);
    }
    return false;
  }

  private static Optional<class_2338> storeWith(
      class_3218 level, BuildingRecord field, Predicate<class_1799> filter, class_2338 near) {
    // A one-element array lets the lambda update the best position found.
    class_2338[] best = new class_2338[1];
    BuildingSurvey.forEachStorage(level, field.bounds(), blockEntity -> {
      // Only stores that hold at least one matching stack are candidates, and the closest by
      // squared distance to near wins.
      if (ContainerTransfer.count((class_1263) blockEntity, filter) > 0
          && (best[0] == null
              || blockEntity.method_11016().method_10262(near) < best[0].method_10262(near))) {
        best[0] = blockEntity.method_11016().method_10062();
      }
    });
    return Optional.ofNullable(best[0]);
  }

  private static BuildingRecord nearestField(Settlement settlement, class_2338 near) {
    // Picks the FIELD whose method_22874 point is closest to near, or null when the settlement has
    // none.
    return settlement.buildings().values().stream()
        .filter(b -> b.type() == BuildingType.FIELD)
        .min(java.util.Comparator.comparingDouble(b -> b.bounds().method_22874().method_10262(near)))
        .orElse(null);
  }

  private static void begin(
      WorkerController worker, WorkerController.Phase phase, BuildingRecord field, class_2338 target, long now) {
    // A null field leaves the worker unchanged, so the caller's phase stays NONE.
    if (field == null) return;
    worker.phase = phase;
    worker.taskBuilding = field.id();
    worker.target = target;
    worker.enter(WorkerController.State.TRAVELING, now);
  }

  private static void reset(WorkerController worker, ReservationTable reservations, long now) {
    // The reservation is released before the key is cleared; waitUntil is left alone, so callers
    // set any backoff after this call.
    if (worker.taskKey != null) reservations.release(worker.taskKey, worker.resident);
    worker.taskKey = null;
    worker.fieldTask = null;
    worker.phase = WorkerController.Phase.NONE;
    worker.target = null;
    worker.taskBuilding = null;
    worker.enter(WorkerController.State.IDLE, now);
  }
}
