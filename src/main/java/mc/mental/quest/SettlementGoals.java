/*
 * Measures how far a settlement has come toward a settlement-work objective as one integer, chosen
 * by the objective's goal. Counting goals return the number of matching buildings, workers or
 * residents, while yes-or-no goals (town hall finished, everyone fed) return 1 or 0.
 */
package mc.mental.quest;

import java.util.Locale;
import java.util.Optional;

import mc.mental.building.BuildingType;
import mc.mental.config.SettlementConfig;
import mc.mental.construction.ConstructionStatus;
import mc.mental.household.FoodState;
import mc.mental.household.HouseholdRecord;
import mc.mental.job.JobType;
import mc.mental.settlement.Settlement;

import net.minecraft.class_2960;

/**
 * Reads the quantities that {@link QuestObjective.SettlementWork} objectives are measured in, out of
 * a {@link Settlement}'s current state.
 */
public final class SettlementGoals {
	private SettlementGoals() {
	}

	/** Current progress of the settlement towards {@code objective}. */
	public static int progress(Settlement settlement, QuestObjective.SettlementWork objective) {
		// A switch expression with no default, so each new goal constant needs its own case here
		// or compilation fails.
		return switch (objective.goal()) {
			case BUILDING_BUILT -> countBuildings(settlement, objective.subject());
			case CONSTRUCTION_FINISHED -> settlement.townHallProject()
				.filter(p -> p.status() == ConstructionStatus.COMPLETED)
				.isPresent() ? 1 : 0;
			case WORKERS_EMPLOYED -> countWorkers(settlement, objective.subject());
			case POPULATION -> settlement.residents().size();
			case EVERYONE_FED -> everyoneFed(settlement) ? 1 : 0;
		};
	}

	private static int countBuildings(Settlement settlement, Optional<class_2960> subject) {
		// Only the id's path is used, upper-cased to match the enum, so "farm" in any namespace
		// picks FARM; no subject or an unknown name counts 0.
		Optional<BuildingType> type = subject.flatMap(id -> parse(BuildingType.class, id.method_12832()));
		return type.map(t -> (int) settlement.buildings().values().stream()
			.filter(b -> b.type() == t).count()).orElse(0);
	}

	private static int countWorkers(Settlement settlement, Optional<class_2960> subject) {
		Optional<JobType> job = subject.flatMap(id -> parse(JobType.class, id.method_12832()));
		return job.map(j -> settlement.labour().workersOf(j).size()).orElse(0);
	}

	/** Whether the settlement has households and every one of them is fed. */
	private static boolean everyoneFed(Settlement settlement) {
		// With no households the goal reads as unmet, so an empty settlement never counts as fed.
		if (settlement.households().isEmpty()) {
			return false;
		}
		// The threshold is read from config on each call.
		int starvingDays = SettlementConfig.get().starvingAfterDays;
		for (HouseholdRecord household : settlement.households()) {
			if (household.food().status(starvingDays) != FoodState.Status.FED) {
				return false;
			}
		}
		return true;
	}

	private static <E extends Enum<E>> Optional<E> parse(Class<E> type, String name) {
		try {
			// An unknown name makes valueOf throw, which becomes empty.
			return Optional.of(Enum.valueOf(type, name.toUpperCase(Locale.ROOT)));
		} catch (IllegalArgumentException unknown) {
			return Optional.empty();
		}
	}
}
