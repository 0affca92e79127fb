package mc.mental.quest;

/**
 * How an objective becomes a number on the quest, and when that number is enough.
 *
 * <p>Everything in this file is pure.
 */
public final class QuestProgress {

	private QuestProgress() {
	}

	/** The only progress slot: an objective has one number to show. */
	public static final int OBJECTIVE = 0;

	/**
	 * The counter, after {@code amount} more.
	 *
	 * <p>Capped at {@link QuestObjective#required()}. A step that counted nothing
	 * leaves the quest unchanged.
	 */
	public static ActiveQuest counted(ActiveQuest quest, QuestObjective objective, int amount) {
		// Zero or negative amounts are ignored, so this never lowers the counter.
		if (amount <= 0) {
			return quest;
		}
		// Example: required 10, progress 8 and amount 5 give 10.
		int updated = Math.min(objective.required(), quest.progressOf(OBJECTIVE) + amount);
		return quest.withProgress(OBJECTIVE, updated);
	}

	/**
	 * The counter as currently observed, clamped between zero and
	 * {@link QuestObjective#required()}.
	 */
	public static ActiveQuest observed(ActiveQuest quest, QuestObjective objective, int current) {
		// Unlike counted, this replaces the value and may lower it. Example: with required 10,
		// current 12 gives 10 and -3 gives 0.
		return quest.withProgress(OBJECTIVE, Math.clamp(current, 0, objective.required()));
	}

	/** Whether this objective is tracked by the quest's own counter: hunt and settlement work. */
	public static boolean countsAlone(QuestObjective objective) {
		return objective.type() == QuestObjective.Type.HUNT
				|| objective.type() == QuestObjective.Type.SETTLEMENT_WORK;
	}

	/** Whether this objective's own counter has reached what is required.
	 *
	 * <p>{@code false} for every objective that does not {@linkplain #countsAlone count alone}. */
	public static boolean isCounterComplete(ActiveQuest quest, QuestObjective objective) {
		return countsAlone(objective)
				&& quest.progressOf(OBJECTIVE) >= objective.required();
	}
}
