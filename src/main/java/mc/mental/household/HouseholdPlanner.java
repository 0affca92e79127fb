package mc.mental.household;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import mc.mental.resident.ResidentRecord;

import net.minecraft.class_2338;
import net.minecraft.class_3341;

/**
 * Pure planning for households: who eats and sleeps with whom in a settlement.
 *
 * <p>The rules: adopt what still exists, place residents by their bed first, then group the rest
 * by proximity.</p>
 */
public final class HouseholdPlanner {

	private HouseholdPlanner() {

	}

	/**
	 * A building counted for sleeping: its extent and how many beds it provides.
	 *
	 * @param bounds the building's footprint in world space
	 * @param beds   how many residents it can shelter
	 */
	public record Residence(UUID buildingId, class_3341 bounds, int beds) {

	}

	/**
	 * The result of re-planning a settlement.
	 *
	 * @param households the full household set (adopted and regrouped)
	 * @param homeless   residents who could not be placed because no building had a free bed
	 */
	public record Plan(List<HouseholdRecord> households, List<UUID> homeless) {

		/** How many of these households hold more people than their home has beds. */
		public int overcrowded(Map<UUID, Residence> residences) {
			// A household without a home, or whose home is not in the map, never counts as
			// overcrowded.
			return (int) households.stream().filter(h -> h.home()
					.map(residences::get)
					.map(r -> h.members().size() > r.beds())
					.orElse(false)).count();
		}
	}

	/**
	 * Re-plan a settlement's households.
	 *
	 * <p>Rules, in order:</p>
	 *
	 * <ol>
	 *   <li><b>Adopt</b> every existing household that still names a known residence, keeping
	 *       only members that still exist. Households whose home has vanished dissolve.</li>
	 *   <li><b>Place</b> each unhoused resident, first by their stored bed position, then by the
	 *       nearest residence with a free bed, opening a new household where needed.</li>
	 *   <li><b>Report</b> anyone who found no bed as homeless.</li>
	 * </ol>
	 */
	public static Plan plan(List<HouseholdRecord> current, Collection<ResidentRecord> residents,
							List<Residence> residences, Supplier<UUID> ids, long gameTime) {
		Map<UUID, ResidentRecord> residentsById = new HashMap<>();
		residents.forEach(r -> residentsById.put(r.entityId(), r));

		// Sorted by buildingId so the bed lookup's findFirst and every later iteration are
		// deterministic regardless of input order.
		Map<UUID, Residence> residencesById = new LinkedHashMap<>();
		residences.stream()
				.sorted(Comparator.comparing(Residence::buildingId)) // stable nearest-bed tie-breaking
				.forEach(r -> residencesById.put(r.buildingId(), r));

		Map<UUID, HouseholdRecord> householdByHome = new LinkedHashMap<>();
		Set<UUID> housed = new HashSet<>();

		for (HouseholdRecord household : current) {
			// Only the first household in current order keeps a given home. A later one naming the
			// same home is dropped like a vanished one, and its members are placed afresh.
			Optional<UUID> home = household.home().filter(residencesById::containsKey);
			// A household whose home is gone dissolves; its members return to the unhoused pool.
			if (home.isEmpty() || householdByHome.containsKey(home.get())) {
				continue;
			}
			// Adopted members are not capped to the home's bed count. An adopted household can be
			// overcrowded, and its home then offers no free bed.
			List<UUID> kept = household.members().stream()
					.filter(residentsById::containsKey)
					.filter(housed::add) // a member belongs to at most one household
					.toList();
			// A household with no surviving members is dropped, which frees its home for placement
			// below.
			if (!kept.isEmpty()) {
				householdByHome.put(home.get(), household.withMembers(kept));
			}
		}

		List<ResidentRecord> unhoused = residents.stream()
				.filter(r -> !housed.contains(r.entityId()))
				.sorted(Comparator.comparing(ResidentRecord::entityId)) // deterministic placement
				.toList();

		List<UUID> homeless = new ArrayList<>();
		for (ResidentRecord resident : unhoused) {
			// Only the first residence, in id order, whose bounds hold the stored bed is tried. If
			// it is full, the search falls back to the nearest free residence, not to other
			// buildings holding that bed.
			Optional<Residence> target = resident.home()
					.flatMap(bed -> residencesById.values().stream().filter(r -> r.bounds().method_14662(bed)).findFirst())
					.filter(r -> hasFreeBed(r, householdByHome))
					.or(() -> nearestWithFreeBed(resident.lastKnownPos(), residencesById.values(), householdByHome));

			if (target.isEmpty()) {
				homeless.add(resident.entityId());
				continue;
			}

			Residence residence = target.get();
			HouseholdRecord household = householdByHome.get(residence.buildingId());
			// No household at this home yet, so a new one is opened. It draws one fresh id from
			// ids.
			List<UUID> members = new ArrayList<>(household == null ? List.of() : household.members());
			members.add(resident.entityId());

			householdByHome.put(residence.buildingId(), household == null
					? new HouseholdRecord(ids.get(), Optional.of(residence.buildingId()), members, gameTime)
					: household.withMembers(members));
		}

		// Adopted households come first, in current order, then new ones in the order they were
		// opened.
		return new Plan(List.copyOf(householdByHome.values()), List.copyOf(homeless));
	}

	private static boolean hasFreeBed(Residence residence, Map<UUID, HouseholdRecord> householdByHome) {
		HouseholdRecord household = householdByHome.get(residence.buildingId());
		int occupants = household == null ? 0 : household.members().size();
		// A residence with zero or negative beds never has a free bed.
		return occupants < residence.beds();
	}

	private static Optional<Residence> nearestWithFreeBed(class_2338 from, Collection<Residence> residences,
														  Map<UUID, HouseholdRecord> householdByHome) {
		// Distance ties break on buildingId, so the pick never depends on collection order.
		return residences.stream()
				.filter(r -> hasFreeBed(r, householdByHome))
				.min(Comparator.comparingDouble((Residence r) -> r.bounds().method_22874().method_10262(from))
						.thenComparing(Residence::buildingId));
	}
}
