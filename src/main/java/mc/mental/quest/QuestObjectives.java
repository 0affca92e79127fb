package mc.mental.quest;

import mc.mental.settlement.Settlement;

import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1806;
import net.minecraft.class_22;
import net.minecraft.class_2338;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5819;

/**
 * Objectives, decided against the player and the settlement.
 *
 * <ul>
 *   <li><b>{@code deliver}</b> is checked against, and taken from, the player's
 *       inventory.</li>
 *   <li><b>{@code hunt}</b> reads the quest's own counter, written through
 *       {@link QuestProgress}.</li>
 *   <li><b>{@code settlement_work}</b> is measured on the settlement.</li>
 *   <li><b>{@code cartography}</b> reads the maps the player <em>holds</em>.</li>
 * </ul>
 */
public final class QuestObjectives {

	private QuestObjectives() {
	}

	/** Whether a hand-in may proceed, and if not, the translation key for why. */
	public record HandIn(boolean ready, String messageKey) {

		static final HandIn OK = new HandIn(true, "");

		static HandIn refused(String messageKey) {
			return new HandIn(false, messageKey);
		}
	}

	/**
	 * Whether {@code quest} can be handed in against {@code settlement}, right now.
	 *
	 * <p>A <strong>dry run</strong>: it consumes nothing, so it can be asked more than once.
	 */
	public static HandIn check(
			class_3222 player,
			Settlement settlement,
			ActiveQuest quest,
			QuestObjective objective
	) {
		// The switch is exhaustive over the sealed interface, so adding an objective type fails to
		// compile until it gets a case here.
		return switch (objective) {
			// Counted in the player's inventory.
			case QuestObjective.Deliver deliver -> countMatching(player, deliver) >= deliver.count()
					? HandIn.OK
					: HandIn.refused("quest.village-master.refused.items");
			// Counted on the quest's own kill counter.
			case QuestObjective.Hunt hunt -> quest.progressOf(QuestProgress.OBJECTIVE) >= hunt.count()
					? HandIn.OK
					: HandIn.refused("quest.village-master.refused.hunt");
			// Measured on the settlement, not on the quest.
			case QuestObjective.SettlementWork work -> SettlementGoals.progress(settlement, work) >= work.count()
					? HandIn.OK
					: HandIn.refused("quest.village-master.refused.work");
			// Checked against the maps the player holds.
			case QuestObjective.Cartography cartography -> checkMap(player, quest, cartography);
		};
	}

	/**
	 * Hands the objective over, where handing it over <em>is</em> the completion.
	 *
	 * <p>Only {@code deliver} consumes, taking {@code count} matching items from the
	 * player's inventory.
	 */
	public static void consume(class_3222 player, QuestObjective objective) {
		// Takes what it finds, up to count, without checking first. Run check beforehand, or a
		// short inventory is partly emptied while the quest stays open.
		if (objective instanceof QuestObjective.Deliver deliver) {
			removeMatching(player, deliver, deliver.count());
		}
	}

	private static boolean matches(class_1799 stack, QuestObjective.Deliver deliver) {
		if (stack.method_7960()) {
			return false;
		}
		return deliver.item()
				// Matched by item or tag alone; the stack's components do not matter.
				.map(stack::method_31574)
				.orElseGet(() -> deliver.tag().map(stack::method_31573).orElse(false));
	}

	/**
	 * How much the player carries that matches.
	 *
	 * <p>Counting stops once {@code count} is reached, so the result may not be the full amount.
	 */
	public static int countMatching(class_3222 player, QuestObjective.Deliver deliver) {
		// Returns early once count is reached. Example: count 10 with two stacks of 64 gives 64,
		// not 128. The result can be compared with count but is not the player's full amount.
		class_1661 inventory = player.method_31548();
		int total = 0;
		for (int slot = 0; slot < inventory.method_5439(); slot++) {
			class_1799 stack = inventory.method_5438(slot);
			if (matches(stack, deliver)) {
				total += stack.method_7947();
				if (total >= deliver.count()) {
					return total;
				}
			}
		}
		return total;
	}

	private static void removeMatching(
			class_3222 player,
			QuestObjective.Deliver deliver,
			int amount
	) {
		class_1661 inventory = player.method_31548();
		int remaining = amount;
		// Walks slots in index order and stops once amount is taken, so lower slots are drained
		// first.
		for (int slot = 0; slot < inventory.method_5439() && remaining > 0; slot++) {
			class_1799 stack = inventory.method_5438(slot);
			if (matches(stack, deliver)) {
				int taken = Math.min(remaining, stack.method_7947());
				stack.method_7934(taken);
				// A stack counted down to nothing is replaced by the shared empty stack in its
				// slot.
				if (stack.method_7960()) {
					inventory.method_5447(slot, class_1799.field_8037);
				}
				remaining -= taken;
			}
		}
		inventory.method_5431();
	}

	/**
	 * Somewhere the quest can ask the player to look: a random direction, at a distance
	 * between the objective's minimum and maximum.
	 */
	public static class_2338 pickTarget(
			class_3218 level,
			class_2338 from,
			QuestObjective.Cartography objective,
			class_5819 random
	) {
		double angle = random.method_43058() * Math.PI * 2.0;
		// The range is inclusive: min 250 and max 400 give nextInt(151), so 250 to 400. max(1, …)
		// keeps the bound positive if min exceeds max, which the codec refuses but direct
		// construction does not.
		int distance = objective.minDistance() + random.method_43048(
				Math.max(1, objective.maxDistance() - objective.minDistance() + 1)
		);
		// Each axis is rounded on its own, so the straight-line distance can be off by up to about
		// 0.7 blocks.
		int x = from.method_10263() + (int) Math.round(Math.cos(angle) * distance);
		int z = from.method_10260() + (int) Math.round(Math.sin(angle) * distance);
		// Height taken from the world surface heightmap.
		int y = level.method_8624(class_2902.class_2903.field_13202, x, z);
		return new class_2338(x, y, z);
	}

	/** Checks the map in each hand; if neither passes, refuses with the answer that got
	 *  furthest through the checks. */
	private static HandIn checkMap(class_3222 player, ActiveQuest quest, QuestObjective.Cartography objective) {
		var target = quest.target();
		var dimension = quest.targetDimension();
		if (target.isEmpty() || dimension.isEmpty()) {
			// Without a target there is nothing a map can be checked against.
			return HandIn.refused("quest.village-master.refused.no_target");
		}
		// NOT_A_MAP is the starting point, so any real answer from either hand replaces it.
		MapValidation.Result best = MapValidation.Result.NOT_A_MAP;
		// The main hand is checked first, and a pass from either hand ends the search.
		for (class_1799 held : new class_1799[]{player.method_6047(), player.method_6079()}) {
			MapValidation.Result result = checkHeldMap(player, held, target.get(), dimension.get(), objective);
			if (result.ok()) {
				return HandIn.OK;
			}
			// Keep the most useful answer, which is the furthest through the checks:
			// "your map does not reach it" beats "that is not a map", for whichever hand
			// had the real one.
			if (best == MapValidation.Result.NOT_A_MAP
					|| (result != MapValidation.Result.NOT_A_MAP && result.ordinal() > best.ordinal())) {
				// Ordinal order stands in for "further through the checks", so reordering
				// MapValidation.Result changes which refusal the player sees.
				best = result;
			}
		}
		return HandIn.refused(best.translationKey());
	}

	/** One stack's map, or {@link MapValidation.Result#NOT_A_MAP} for anything that is
	 *  not one, which is most stacks a hand holds. */
	private static MapValidation.Result checkHeldMap(
			class_3222 player,
			class_1799 held,
			class_2338 target,
			class_2960 dimension,
			QuestObjective.Cartography objective
	) {
		// Checked first, so non-map stacks never reach the map-data lookup.
		if (!held.method_31574(class_1802.field_8204)) {
			return MapValidation.Result.NOT_A_MAP;
		}
		// A map without saved data has nothing to check.
		class_22 data = class_1806.method_8001(held, player.method_51469());
		if (data == null) {
			return MapValidation.Result.NOT_A_MAP;
		}
		var facts = new MapValidation.MapView(
				data.field_116,
				data.field_115,
				data.field_119,
				data.field_118.method_29177(),
				data.field_122
		);
		return MapValidation.check(facts, target, dimension, objective);
	}
}
