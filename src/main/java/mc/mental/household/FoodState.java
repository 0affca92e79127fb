package mc.mental.household;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Locale;

/**
 * A household's hunger, tracked in whole game days.
 *
 * <p>A day only counts as fed if the household covered its whole food need that day. A meal that
 * covers the need sends the unfed counter back to zero; a short meal adds an unfed day. Either way
 * the share of the need that was covered is recorded, so "no food at all" can be told apart from
 * "ate, but not enough".</p>
 *
 * @param lastMealDay    the game day the household last drew on food, or {@code -1} if it has
 *                       yet to be served
 * @param unfedDays      consecutive days the household could not cover its food need
 * @param lastMealPercent how much of the need the last meal covered, 0..100;
 *                        {@code 100} until the first meal, so a new household reads as fed
 */
public record FoodState(long lastMealDay, int unfedDays, int lastMealPercent) {

	/** A fresh household: never fed, not unfed, and calling itself fully fed until it proves otherwise. */
	public static final FoodState NEW = new FoodState(-1L, 0, 100);

	/**
	 * Missing fields fall back to the values in NEW. An out-of-range unfed_days (below zero) or
	 * last_meal_percent (outside 0..100) fails decoding instead of being clamped.
	 */
	public static final Codec<FoodState> CODEC = RecordCodecBuilder.create(i -> i.group(
			Codec.LONG.optionalFieldOf("last_meal_day", -1L).forGetter(FoodState::lastMealDay),
			Codec.intRange(0, Integer.MAX_VALUE).optionalFieldOf("unfed_days", 0).forGetter(FoodState::unfedDays),
			Codec.intRange(0, 100).optionalFieldOf("last_meal_percent", 100).forGetter(FoodState::lastMealPercent)
	).apply(i, FoodState::new));

	/** A coarse read on how a household is doing. */
	public enum Status {
		/** No unfed days in a row. */
		FED,
		/** Fed less than the whole day's food need, but not yet starving. */
		HUNGRY,
		/** Unfed for at least the given number of days. */
		STARVING;

		/** Translation key for this status's label. */
		public String translationKey() {
			return "household.village-master.food." + name().toLowerCase(Locale.ROOT);
		}
	}

	/** The household's current status, given how many unfed days count as starving. */
	public Status status(int starvingAfterDays) {
		// Zero unfed days is FED whatever the threshold. With starvingAfterDays of 1 or less, any
		// unfed day reads as STARVING and HUNGRY never shows.
		if (unfedDays == 0)
			return Status.FED;
		return unfedDays >= starvingAfterDays ? Status.STARVING : Status.HUNGRY;
	}

	/**
	 * The state after a meal on {@code day}.
	 *
	 * @param need   the household's food need for one day
	 * @param eaten  the calories it actually managed to consume
	 */
	public FoodState afterMeal(long day, int need, int eaten) {
		boolean fed = eaten >= need;
		// The product is taken in long so a large eaten cannot overflow. It is truncated and
		// capped at 100: need 30, eaten 20 gives 66; eaten 45 gives 100. A need of 0 or less
		// counts as fully covered.
		int percent = need <= 0 ? 100 : (int) Math.min(100L, eaten * 100L / need);
		// A covered day resets the streak to zero; a short one extends it by one.
		return new FoodState(day, fed ? 0 : unfedDays + 1, percent);
	}

	/** Records {@code day} as processed without changing the hunger counters. */
	public FoodState withLastMealDay(long day) {
		// lastMealPercent is kept, so the last real meal still shows.
		return new FoodState(day, unfedDays, lastMealPercent);
	}
}
