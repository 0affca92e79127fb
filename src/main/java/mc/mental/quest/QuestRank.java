package mc.mental.quest;

import com.mojang.serialization.Codec;

import java.util.Locale;
import java.util.Optional;

import net.minecraft.class_3542;

/**
 * The ladder a player climbs with one resident.
 *
 * <p>Named rather than numbered; reputation fills the gaps inside a rank.
 */
public enum QuestRank implements class_3542 {
	/**
	 * Thresholds must rise in declaration order, because of, next and retiresAt all depend on it.
	 */
	STRANGER(0),
	ACQUAINTANCE(3),
	FRIEND(8),
	CONFIDANT(15),
	KIN(25);

	/** The ceiling on reputation. */
	public static final int MAX_REPUTATION = 100;

	static final Codec<QuestRank> CODEC = class_3542.method_28140(QuestRank::values);

	private final int threshold;

	QuestRank(int threshold) {
		this.threshold = threshold;
	}

	/** The reputation this rank begins at. */
	public int threshold() {
		return threshold;
	}

	/** Translation key for the rank's name. */
	public String translationKey() {
		return "quest.village-master.rank." + name().toLowerCase(Locale.ROOT);
	}

	@Override
	public String method_15434() {
		return name().toLowerCase(Locale.ROOT);
	}

	/** One below the threshold of the rank two above this one, or
	 *  {@link #MAX_REPUTATION} when there is no such rank. */
	public int retiresAt() {
		int retiresBelow = ordinal() + 2;
		// Example: STRANGER looks at FRIEND and gives 7. CONFIDANT and KIN have no rank two above
		// them and give 100.
		return retiresBelow < values().length ? values()[retiresBelow].threshold() - 1 : MAX_REPUTATION;
	}

	/** The rank a raw reputation falls in. */
	public static QuestRank of(int reputation) {
		QuestRank rank = STRANGER;
		for (QuestRank candidate : values()) {
			// Keeps the last threshold reached, so negative reputation stays STRANGER.
			if (reputation >= candidate.threshold) {
				rank = candidate;
			}
		}
		return rank;
	}

	/** The next rank up, or nothing from the top of the ladder. */
	public Optional<QuestRank> next() {
		int index = ordinal() + 1;
		return index < values().length ? Optional.of(values()[index]) : Optional.empty();
	}

	/** Reputation after a hand-in: raised by the reward and capped at {@link #MAX_REPUTATION}. */
	public static int afterCompletion(int reputation, int reputationReward) {
		// The long sum cannot overflow before clamping, and a negative reward counts as zero.
		return Math.clamp((long) reputation + Math.max(0, reputationReward), 0, MAX_REPUTATION);
	}

	/**
	 * Reputation after walking away from a quest.
	 *
	 * <p>It never falls more than two below the current rank's threshold, nor below zero.
	 */
	public static int afterAbandon(int reputation, int reputationPenalty) {
		// Example: reputation 9 is FRIEND, threshold 8, so the floor is 6 and a penalty of 5 gives
		// 6. The floor is never above the current value, so abandoning never raises reputation.
		int floor = Math.max(0, of(reputation).threshold() - 2);
		return Math.clamp((long) reputation - Math.max(0, reputationPenalty), floor, MAX_REPUTATION);
	}
}
