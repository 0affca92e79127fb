package mc.mental.market;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import mc.mental.building.BuildingRecord;
import mc.mental.building.BuildingSurvey;
import mc.mental.config.SettlementConfig;
import mc.mental.debug.ModLog;
import mc.mental.food.FoodValues;
import mc.mental.food.HouseholdMeals;
import mc.mental.household.HouseholdRecord;
import mc.mental.job.Workers;
import mc.mental.resident.ResidentRecord;
import mc.mental.settlement.Settlement;
import mc.mental.settlement.SettlementManager;
import mc.mental.settlement.SettlementStatus;
import mc.mental.storage.ContainerTransfer;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1263;
import net.minecraft.class_1268;
import net.minecraft.class_1646;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_4099;
import net.minecraft.class_4140;
import net.minecraft.class_4142;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

/**
 * Household shopping trips. When a household's larder holds less than a day's
 * need, one adult member walks to the nearest market stall with food, takes
 * enough to stock {@code pantryDays} days, and carries it home. An unemployed
 * adult is preferred as shopper, otherwise an idle worker.
 *
 * <p>Trips are planned per settlement every {@link #PLAN_INTERVAL} ticks and
 * advanced every {@link #TICK_INTERVAL} ticks. A trip walks in two legs —
 * market stall, then household storage — and ends early when the shopper is
 * gone, asleep, or on the road too long.
 */
public final class Shopping {
	/** How often trips advance, in ticks. */
	private static final int TICK_INTERVAL = 5;
	/** How often every market is scanned for new trips, in ticks. */
	private static final int PLAN_INTERVAL = 40;
	/**
	 * Only every second advance lands on a multiple of 10, so steering refreshes every 10 ticks.
	 */
	private static final int STEER_INTERVAL = 10;
	private static final double REACH = 2.5;
	private static final float WALK_SPEED = 0.6f;
	/** A trip this long means the shopper got stuck — give up. */
	private static final int TRIP_TIMEOUT_TICKS = 1800;
	/** Most items taken from a stall per trip. */
	private static final int MAX_ITEMS = 64;

	enum Stage { TO_MARKET, TO_HOME }

	/** One in-flight shopping trip, one per household at a time. */
	static final class Trip {
		final UUID settlement;
		final UUID household;
		final UUID shopper;
		/** The purchase goal, in nutrition. */
		final int wanted;
		Stage stage = Stage.TO_MARKET;
		class_2338 target;
		final long startedAt;

		Trip(UUID settlement, UUID household, UUID shopper, int wanted, class_2338 target, long now) {
			this.settlement = settlement;
			this.household = household;
			this.shopper = shopper;
			this.wanted = wanted;
			this.target = target;
			this.startedAt = now;
		}
	}

	/**
	 * Keyed by household id, which allows at most one trip per household. The map is static, so it
	 * outlives a single server and is emptied on SERVER_STOPPED.
	 */
	private static final Map<UUID, Trip> trips = new HashMap<>();

	private Shopping() {
	}

	/** Install the tick loop and the per-server cleanup. */
	public static void register() {
		ServerTickEvents.END_SERVER_TICK.register(server -> {
			// The time of method_30002 drives both intervals in every dimension.
			long now = server.method_30002().method_8510();
			if (now % TICK_INTERVAL == 0) tick(server, now);
		});
		ServerLifecycleEvents.SERVER_STOPPED.register(server -> trips.clear());
	}

	/** Whether the resident is currently out shopping. */
	public static boolean isShopping(UUID resident) {
		return trips.values().stream().anyMatch(trip -> trip.shopper.equals(resident));
	}

	/** A status line for a household with a trip in flight. */
	public static Optional<String> describe(UUID household) {
		return Optional.ofNullable(trips.get(household))
				.map(t -> "shopper " + t.shopper.toString().substring(0, 8) + " "
						+ t.stage.name().toLowerCase(Locale.ROOT));
	}

	private static void tick(MinecraftServer server, long now) {
		SettlementManager manager = SettlementManager.get(server);
		SettlementConfig config = SettlementConfig.get();
		if (!config.householdFoodEnabled) {
			// Switching the feature off drops in-flight trips at once. Anything already carried
			// stays in the shopper's inventory.
			trips.clear();
			return;
		}

		// This check only runs on ticks that already passed the TICK_INTERVAL test. PLAN_INTERVAL
		// must stay a multiple of TICK_INTERVAL, or planning runs rarely or never.
		if (now % PLAN_INTERVAL == 0) {
			for (Settlement settlement : manager.all()) {
				if (settlement.status() == SettlementStatus.ESTABLISHED
						&& MarketStock.hasMarket(settlement)) {
					plan(server, settlement, now);
				}
			}
		}

		// Iterates over a copy because finished trips are removed inside the loop.
		for (Trip trip : new ArrayList<>(trips.values())) {
			Optional<Settlement> settlement = manager.get(trip.settlement);
			class_3218 level = settlement
					.map(s -> server.method_3847(class_5321.method_29179(class_7924.field_41223, s.dimension())))
					.orElse(null);
			// A trip is dropped when its settlement is gone or the dimension's level is
			// unavailable.
			if (settlement.isEmpty() || level == null || !advance(level, settlement.get(), trip, now)) {
				trips.remove(trip.household);
			}
		}
	}

	/** Plan top-up trips for settlements whose markets have stock. */
	private static void plan(MinecraftServer server, Settlement settlement, long now) {
		class_3218 level = server.method_3847(class_5321.method_29179(class_7924.field_41223, settlement.dimension()));
		if (level == null) return;
		Optional<Map<class_2338, class_1263>> stalls = MarketStock.stalls(level, settlement);
		// Nothing is planned while any market is unloaded or every stall is empty.
		if (stalls.isEmpty() || MarketStock.nutrition(stalls.get().values()) == 0) return;

		SettlementConfig config = SettlementConfig.get();
		for (HouseholdRecord household : settlement.households()) {
			if (trips.containsKey(household.id())) continue;
			int need = HouseholdMeals.dailyNeed(settlement, household);
			Optional<List<class_1263>> pantry = MarketStock.pantry(level, settlement, household);
			// Households needing nothing, or whose home is unloaded, are skipped until the next
			// planning pass.
			if (need == 0 || pantry.isEmpty()) continue;
			int stored = MarketStock.nutrition(pantry.get());
			// Top up only once stock falls below a day's need.
			if (stored >= need) continue;
			Optional<class_1646> shopper = chooseShopper(level, settlement, household);
			if (shopper.isEmpty()) continue;
			Optional<class_2338> stall = MarketStock.nearestWithFood(stalls.get(),
					shopper.get().method_24515());
			// This returns rather than continues, so it also ends planning for the remaining
			// households of this settlement.
			if (stall.isEmpty()) return; // no stall with food
			// Buys up to pantryDays days, minus what is stored. With a need of 6, 3 days and 4
			// stored, the goal is 18 - 4 = 14.
			int wanted = need * config.pantryDays - stored;
			trips.put(household.id(), new Trip(settlement.id(), household.id(),
					shopper.get().method_5667(), wanted, stall.get(), now));
			ModLog.SETTLEMENT.debug("{} household {} goes shopping for {} nutrition",
					settlement.shortId(), household.id().toString().substring(0, 8), wanted);
		}
	}

	/**
	 * The first available unemployed adult member, else the first idle worker
	 * among the employed adults.
	 */
	private static Optional<class_1646> chooseShopper(class_3218 level, Settlement settlement,
			HouseholdRecord household) {
		class_1646 idleWorker = null;
		for (UUID member : household.members()) {
			ResidentRecord resident = settlement.residents().get(member);
			if (resident == null || !resident.isAdult()) continue;
			if (!(level.method_66347(member) instanceof class_1646 villager)
					|| !villager.method_5805() || villager.method_6113() || villager.method_5987()) continue;
			boolean employed = settlement.labour().assignments().stream()
					.anyMatch(a -> a.resident().equals(member));
			// The first unemployed adult wins, even if an idle worker appeared earlier in the
			// member order.
			if (!employed) return Optional.of(villager);
			if (idleWorker == null && Workers.isIdle(settlement.id(), member)) idleWorker = villager;
		}
		return Optional.ofNullable(idleWorker);
	}

	/**
	 * Advance one trip. Returns {@code false} when it ends (done, or cancelled —
	 * households re-buy later).
	 */
	private static boolean advance(class_3218 level, Settlement settlement, Trip trip, long now) {
		if (!(level.method_66347(trip.shopper) instanceof class_1646 villager) || !villager.method_5805()
				|| villager.method_6113() || now - trip.startedAt > TRIP_TIMEOUT_TICKS) {
			ModLog.SETTLEMENT.debug("{} shopping trip of household {} ended early at {}",
					settlement.shortId(), trip.household.toString().substring(0, 8), trip.stage);
			return false;
		}
		Optional<HouseholdRecord> household = settlement.households().stream()
				.filter(h -> h.id().equals(trip.household)).findFirst();
		if (household.isEmpty()) return false; // dissolved households don't buy

		if (trip.stage == Stage.TO_MARKET) {
			Optional<Map<class_2338, class_1263>> stalls = MarketStock.stalls(level, settlement);
			if (stalls.isEmpty()) return false;
			class_1263 stall = stalls.get().get(trip.target);
			if (stall == null || MarketStock.nutrition(List.of(stall)) == 0) {
				// Cleared stall: re-target another stall instead of giving up immediately.
				Optional<class_2338> other = MarketStock.nearestWithFood(stalls.get(), villager.method_24515());
				if (other.isEmpty()) return false;
				trip.target = other.get();
				// Continues walking toward the new stall on the next advance, instead of ending
				// the trip.
				return true;
			}
			if (!reached(villager, trip.target, now)) return true;
			// Take only what is still missing from the purchase goal.
			int carried = MarketStock.nutrition(List.of(villager.method_35199()));
			int bought = MarketStock.moveFood(stall, villager.method_35199(),
					Math.max(0, trip.wanted - carried), MAX_ITEMS);
			ModLog.SETTLEMENT.info("{} household {} took {} nutrition from the market",
					settlement.shortId(), trip.household.toString().substring(0, 8), bought);
			villager.method_23667(class_1268.field_5808, true);
			trip.stage = Stage.TO_HOME;
			// A missing home ends the trip here, leaving the bought food in the shopper's
			// inventory.
			trip.target = homeTarget(level, settlement, household.get(), villager).orElse(null);
			return trip.target != null;
		}

		if (!reached(villager, trip.target, now)) return true;
		Optional<BuildingRecord> home = household.get().home().map(settlement.buildings()::get);
		if (home.isPresent()) {
			Map<class_2338, class_1263> containers = new HashMap<>();
			BuildingSurvey.forEachStorage(level, home.get().bounds(),
					be -> containers.put(be.method_11016(), (class_1263) be));
			// This is null when the target was the home-centre fallback rather than a container.
			class_1263 pantry = containers.get(trip.target);
			if (pantry != null) {
				// Moves every food item until the container is full. Whatever does not fit stays
				// with the shopper.
				int stored = ContainerTransfer.move(villager.method_35199(), pantry, FoodValues::isFood,
						Integer.MAX_VALUE);
				villager.method_23667(class_1268.field_5808, true); // putting the groceries away
				ModLog.SETTLEMENT.info("{} household {} brought {} food item(s) home from the market",
						settlement.shortId(), trip.household.toString().substring(0, 8), stored);
			}
			// Without a matching container the food stays in the shopper's
			// inventory, which still counts toward the household's pantry.
		}
		// The home leg always ends the trip, whether or not anything was unloaded.
		return false;
	}

	/** The nearest home container with a free slot, or the centre of the home when none has one. */
	private static Optional<class_2338> homeTarget(class_3218 level, Settlement settlement,
			HouseholdRecord household, class_1646 villager) {
		Optional<BuildingRecord> home = household.home().map(settlement.buildings()::get);
		if (home.isEmpty()) return Optional.empty();
		Map<class_2338, class_1263> containers = new HashMap<>();
		BuildingSurvey.forEachStorage(level, home.get().bounds(),
				be -> containers.put(be.method_11016().method_10062(), (class_1263) be));
		// With no free slot anywhere, the shopper still walks home, but nothing is unloaded there.
		return MarketStock.nearestWithFreeSlot(containers, villager.method_24515())
				.or(() -> Optional.of(home.get().bounds().method_22874()));
	}

	/** Steer toward a target every {@link #STEER_INTERVAL} ticks and report arrival within {@link #REACH}. */
	private static boolean reached(class_1646 villager, class_2338 target, long now) {
		// Targets the block centre. The horizontal check uses the squared distance (2.5² = 6.25),
		// and height is checked separately.
		double dx = villager.method_23317() - (target.method_10263() + 0.5);
		double dz = villager.method_23321() - (target.method_10260() + 0.5);
		if (dx * dx + dz * dz <= REACH * REACH
				&& Math.abs(villager.method_23318() - target.method_10264()) <= REACH) {
			villager.method_18868().method_18878(class_4140.field_18446,
					new class_4099(target));
			return true;
		}
		if (now % STEER_INTERVAL == 0) {
			villager.method_18868().method_18878(class_4140.field_18445,
					new class_4142(target, WALK_SPEED, 1));
			villager.method_18868().method_18878(class_4140.field_18446,
					new class_4099(target));
		}
		return false;
	}
}
