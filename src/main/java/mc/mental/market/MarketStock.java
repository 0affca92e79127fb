package mc.mental.market;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.ToIntFunction;

import mc.mental.building.BuildingRecord;
import mc.mental.building.BuildingSurvey;
import mc.mental.building.BuildingType;
import mc.mental.food.FoodValues;
import mc.mental.household.HouseholdRecord;
import mc.mental.settlement.Settlement;
import mc.mental.storage.ContainerTransfer;

import net.minecraft.class_1263;
import net.minecraft.class_1277;
import net.minecraft.class_1646;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_3218;

/** Pure, world-light queries about a settlement's market and household larders. */
public final class MarketStock {

	/**
	 * Static queries only; never instantiated.
	 */
	private MarketStock() {
	}

	/** Does the settlement have at least one market? */
	public static boolean hasMarket(Settlement settlement) {
		return settlement.buildings().values().stream()
				.anyMatch(b -> b.type() == BuildingType.MARKET);
	}

	/**
	 * The storage containers of every market, keyed by position; empty when any
	 * market chunk is unloaded.
	 */
	public static Optional<Map<class_2338, class_1263>> stalls(class_3218 level, Settlement settlement) {
		Map<class_2338, class_1263> stalls = new LinkedHashMap<>();
		for (BuildingRecord market : settlement.buildings().values()) {
			if (market.type() != BuildingType.MARKET) continue;
			// One unloaded market discards the whole result rather than returning a partial map,
			// so callers never plan against only some of the stalls.
			if (!BuildingSurvey.isLoaded(level, market.bounds())) return Optional.empty();
			BuildingSurvey.forEachStorage(level, market.bounds(),
					be -> stalls.put(be.method_11016().method_10062(), (class_1263) be));
		}
		return Optional.of(stalls);
	}

	/**
	 * A household's larder: the home containers plus every living member's
	 * inventory, or empty when the home chunk is unloaded.
	 */
	public static Optional<List<class_1263>> pantry(class_3218 level, Settlement settlement,
			HouseholdRecord household) {
		List<class_1263> containers = new ArrayList<>();
		// A household without a home, or whose home id is missing from the buildings, still gets a
		// larder made only of member inventories.
		Optional<BuildingRecord> home = household.home().map(settlement.buildings()::get);
		if (home.isPresent()) {
			if (!BuildingSurvey.isLoaded(level, home.get().bounds())) return Optional.empty();
			BuildingSurvey.forEachStorage(level, home.get().bounds(),
					be -> containers.add((class_1263) be));
		}
		for (UUID member : household.members()) {
			// Members that are not loaded, or fail method_5805, add nothing.
			if (level.method_66347(member) instanceof class_1646 villager && villager.method_5805()) {
				containers.add(villager.method_35199());
			}
		}
		return Optional.of(containers);
	}

	/** The modded nutrition held across the given containers. */
	public static int nutrition(Iterable<? extends class_1263> containers) {
		return nutrition(containers, FoodValues::nutrition);
	}

	/** Nutrition under an injected item value. */
	public static int nutrition(Iterable<? extends class_1263> containers, ToIntFunction<class_1799> values) {
		// Summed as long and clamped to Integer.MAX_VALUE below, so large stocks saturate instead
		// of wrapping negative. For example, 40,000 slots of 64 items worth 1,000 each is about
		// 2.56 billion, which returns 2,147,483,647.
		long total = 0;
		for (class_1263 container : containers) {
			for (int slot = 0; slot < container.method_5439(); slot++) {
				class_1799 stack = container.method_5438(slot);
				total += (long) values.applyAsInt(stack) * stack.method_7947();
			}
		}
		return (int) Math.min(Integer.MAX_VALUE, total);
	}

	/** Nearest container (to {@code to}) with any food, by position. */
	public static Optional<class_2338> nearestWithFood(Map<class_2338, class_1263> containers, class_2338 to) {
		return containers.entrySet().stream()
				.filter(e -> nutrition(List.of(e.getValue())) > 0)
				.map(Map.Entry::getKey)
				.min(Comparator.comparingDouble(p -> p.method_10262(to)));
	}

	/** Nearest container (to {@code to}) with at least one free slot, by position. */
	public static Optional<class_2338> nearestWithFreeSlot(Map<class_2338, class_1263> containers, class_2338 to) {
		return containers.entrySet().stream()
				.filter(e -> {
					for (int slot = 0; slot < e.getValue().method_5439(); slot++) {
						if (e.getValue().method_5438(slot).method_7960()) return true;
					}
					return false;
				})
				.map(Map.Entry::getKey)
				.min(Comparator.comparingDouble(p -> p.method_10262(to)));
	}

	/**
	 * Move food from a stall to a carrier, up to {@code nutrition} nutrition and
	 * {@code maxItems} items. Returns the nutrition moved.
	 */
	public static int moveFood(class_1263 from, class_1263 to, int nutrition, int maxItems) {
		return moveFood(from, to, nutrition, maxItems, FoodValues::nutrition);
	}

	public static int moveFood(class_1263 from, class_1263 to, int nutrition, int maxItems,
			ToIntFunction<class_1799> values) {
		int moved = 0;
		int items = 0;
		// The loop stops as soon as either budget is met. Because only whole items move, the
		// nutrition moved can overshoot the goal by less than one item's value.
		for (int slot = 0; slot < from.method_5439() && moved < nutrition && items < maxItems; slot++) {
			class_1799 stack = from.method_5438(slot);
			int value = values.applyAsInt(stack);
			if (value <= 0) continue;
			// Whole items only: take enough of this stack to cover what is still
			// missing, capped by the remaining item budget.
			int wanted = Math.min(maxItems - items, (nutrition - moved + value - 1) / value);
			class_1792 item = stack.method_7909();
			// The one-slot view limits the move to this slot. The predicate also rejects other
			// items and items with no value, so every moved item is worth exactly this value.
			int count = ContainerTransfer.move(sourceSlot(from, slot), to,
					s -> s.method_31574(item) && values.applyAsInt(s) > 0, wanted);
			moved += count * value;
			items += count;
		}
		return moved;
	}

	/** A one-slot view that reads and writes through to {@code slot} of the container. */
	private static class_1263 sourceSlot(class_1263 container, int slot) {
		// The index is ignored, so every index maps to the wrapped slot. method_5431 is forwarded
		// so the real container is the one marked.
		return new class_1277(1) {
			@Override public class_1799 method_5438(int i) { return container.method_5438(slot); }
			@Override public void method_5447(int i, class_1799 stack) { container.method_5447(slot, stack); }
			@Override public void method_5431() { container.method_5431(); }
		};
	}
}
