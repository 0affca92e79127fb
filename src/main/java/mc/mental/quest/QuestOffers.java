package mc.mental.quest;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.UUID;

import net.minecraft.class_2960;

/**
 * Which quest a resident is asking for, given where things stand.
 *
 * <p>Pure and seeded, so the same standing always yields the same offer.
 */
public final class QuestOffers {

	private QuestOffers() {
	}

	/** One in-game day, in ticks. */
	public static final long OFFER_COOLDOWN_TICKS = 24_000L;

	/**
	 * What the resident knows.
	 *
	 * @param recentTemplates newest first
	 * @param seed            seed for the weighted pick
	 */
	public record Context(
			int reputation,
			class_2960 profession,
			long seed,
			List<class_2960> recentTemplates
	) {

		public Context {
			// A copy, so later changes to the caller's list do not change this context.
			recentTemplates = List.copyOf(recentTemplates);
		}
	}

	/** A template and its id, kept together because callers need both. */
	public record Offer(class_2960 id, QuestTemplate template) {
	}

	/**
	 * What the resident asks right now, or nothing when no template fits.
	 *
	 * <p>Recently asked templates are skipped while any other one fits.
	 */
	public static Optional<Offer> select(
			Context context,
			List<Map.Entry<class_2960, QuestTemplate>> templates
	) {
		List<Offer> eligible = eligible(context, templates);
		if (eligible.isEmpty()) {
			return Optional.empty();
		}
		// Falls back to all eligible templates when every one was asked recently, so a resident
		// with few templates still offers something.
		List<Offer> fresh = eligible.stream()
				.filter(o -> !context.recentTemplates().contains(o.id()))
				.toList();
		return Optional.of(weightedPick(fresh.isEmpty() ? eligible : fresh, context.seed()));
	}

	/**
	 * Every template this resident could ask, in the given order.
	 */
	public static List<Offer> eligible(
			Context context,
			List<Map.Entry<class_2960, QuestTemplate>> templates
	) {
		List<Offer> offers = new ArrayList<>();
		for (var entry : templates) {
			QuestTemplate template = entry.getValue();
			if (template.fitsReputation(context.reputation())
					&& template.fitsProfession(context.profession())) {
				offers.add(new Offer(entry.getKey(), template));
			}
		}
		// Immutable and in template order, which the weighted pick walks in turn.
		return List.copyOf(offers);
	}

	/**
	 * Templates that fit the profession but need more reputation, lowest requirement first.
	 */
	public static List<Offer> locked(
			Context context,
			List<Map.Entry<class_2960, QuestTemplate>> templates
	) {
		// Ties in required reputation keep their given order, as sorting an ordered stream is
		// stable.
		return templates.stream()
				.filter(e -> e.getValue().minReputation() > context.reputation())
				.filter(e -> e.getValue().fitsProfession(context.profession()))
				.sorted(Comparator.comparingInt(e -> e.getValue().minReputation()))
				.map(e -> new Offer(e.getKey(), e.getValue()))
				.toList();
	}

	/** The template behind a live quest. */
	public static Optional<QuestTemplate> templateOf(ActiveQuest quest) {
		return QuestTemplates.get(quest.template());
	}

	/**
	 * The seed for the next offer, from the pair and how many quests have ended.
	 */
	public static long nextSeed(UUID resident, UUID player, int completed, int abandoned) {
		// Long arithmetic wraps silently. Completed and abandoned feed the seed, so each ended
		// quest moves the next offer on.
		long mixed = resident.getMostSignificantBits() * 31L + player.getLeastSignificantBits();
		return mixed * 1_000_003L + completed * 97L + abandoned * 13L;
	}

	/**
	 * A weighted pick that is stable for this seed.
	 */
	private static Offer weightedPick(List<Offer> offers, long seed) {
		int total = offers.stream().mapToInt(o -> o.template().weight()).sum();
		// When every weight is zero, the first offer in list order is returned.
		if (total <= 0) {
			return offers.getFirst();
		}
		// Example: weights 3 and 1 give a total of 4; rolls 0 to 2 pick the first, and 3 picks the
		// second.
		int roll = new Random(seed).nextInt(total);
		for (Offer offer : offers) {
			roll -= offer.template().weight();
			if (roll < 0) {
				return offer;
			}
		}
		return offers.getLast();
	}
}
