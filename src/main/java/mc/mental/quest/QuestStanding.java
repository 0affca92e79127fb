package mc.mental.quest;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_4844;

/**
 * One resident's standing with one player: reputation, quest counts, the active
 * quest and the state of the next offer.
 */
public record QuestStanding(
		UUID resident,
		UUID player,
		int reputation,
		int completed,
		int abandoned,
		Optional<ActiveQuest> active,
		long offerSeed,
		long cooldownUntilGameTime,
		List<class_2960> recentTemplates
) {

	/** How many recent templates are remembered. */
	public static final int MAX_RECENT = 5;

	/**
	 * Reputation outside 0 to 100, or more than MAX_RECENT recent ids, fails to load. Completed
	 * and abandoned accept any int and are clamped by the constructor.
	 */
	public static final Codec<QuestStanding> CODEC = RecordCodecBuilder.create(i -> i.group(
			class_4844.field_25122.fieldOf("resident").forGetter(QuestStanding::resident),
			class_4844.field_25122.fieldOf("player").forGetter(QuestStanding::player),
			Codec.intRange(0, QuestRank.MAX_REPUTATION)
					.optionalFieldOf("reputation", 0)
					.forGetter(QuestStanding::reputation),
			Codec.INT.optionalFieldOf("completed", 0).forGetter(QuestStanding::completed),
			Codec.INT.optionalFieldOf("abandoned", 0).forGetter(QuestStanding::abandoned),
			ActiveQuest.CODEC.optionalFieldOf("active").forGetter(QuestStanding::active),
			Codec.LONG.optionalFieldOf("offer_seed", 0L).forGetter(QuestStanding::offerSeed),
			Codec.LONG.optionalFieldOf("cooldown_until", 0L).forGetter(QuestStanding::cooldownUntilGameTime),
			class_2960.field_25139.sizeLimitedListOf(MAX_RECENT)
					.optionalFieldOf("recent", List.of())
					.forGetter(QuestStanding::recentTemplates)
	).apply(i, QuestStanding::new));

	public QuestStanding {
		// Clamped here too, so values built in code keep the limits the codec enforces. Negative
		// counts become 0, and recent keeps only its first MAX_RECENT ids, the newest.
		reputation = Math.clamp(reputation, 0, QuestRank.MAX_REPUTATION);
		completed = Math.max(0, completed);
		abandoned = Math.max(0, abandoned);
		recentTemplates = List.copyOf(
				recentTemplates.size() > MAX_RECENT ? recentTemplates.subList(0, MAX_RECENT) : recentTemplates
		);
	}

	/** The first contact: a stranger, nothing asked, nothing taken. */
	public static QuestStanding fresh(UUID resident, UUID player) {
		return new QuestStanding(resident, player, 0, 0, 0, Optional.empty(), 0L, 0L, List.of());
	}

	public QuestRank rank() {
		return QuestRank.of(reputation);
	}

	/** True when this entry belongs to the pair. */
	public boolean matches(UUID residentId, UUID playerId) {
		return resident.equals(residentId) && player.equals(playerId);
	}

	/** Whether nothing worth keeping a record of has happened between the pair. */
	public boolean isEmpty() {
		// Seed, cooldown and recent templates are not considered, so a standing holding only those
		// counts as empty.
		return reputation == 0 && completed == 0 && abandoned == 0 && active.isEmpty();
	}

	public QuestStanding withActive(Optional<ActiveQuest> active) {
		return new QuestStanding(
				resident,
				player,
				reputation,
				completed,
				abandoned,
				active,
				offerSeed,
				cooldownUntilGameTime,
				recentTemplates
		);
	}

	/** Takes on {@code quest} and puts its template first among the recent ones. */
	public QuestStanding accepting(ActiveQuest quest) {
		// Re-accepting a template moves it to the front instead of listing it twice, and at most
		// four older ids follow it. Example: recent [a, b, c, d, e] after accepting c becomes [c,
		// a, b, d, e].
		List<class_2960> recent = new ArrayList<>();
		recent.add(quest.template());
		recentTemplates.stream()
				.filter(id -> !id.equals(quest.template()))
				.limit(MAX_RECENT - 1L)
				.forEach(recent::add);
		return new QuestStanding(
				resident,
				player,
				reputation,
				completed,
				abandoned,
				Optional.of(quest),
				offerSeed,
				cooldownUntilGameTime,
				recent
		);
	}

	/** Standing after a hand-in: the quest is gone, reputation is raised, and the seed
	 *  and cooldown are replaced. */
	public QuestStanding completing(int reputationReward, long nextOfferSeed, long cooldownUntilGameTime) {
		// The recent list is kept as it is; only accepting changes it.
		return new QuestStanding(
				resident,
				player,
				QuestRank.afterCompletion(reputation, reputationReward),
				completed + 1,
				abandoned,
				Optional.empty(),
				nextOfferSeed,
				cooldownUntilGameTime,
				recentTemplates
		);
	}

	/** Standing after walking away: the quest is gone, reputation is lowered, and the
	 *  seed and cooldown are replaced. */
	public QuestStanding abandoning(int reputationPenalty, long nextOfferSeed, long cooldownUntilGameTime) {
		return new QuestStanding(
				resident,
				player,
				QuestRank.afterAbandon(reputation, reputationPenalty),
				completed,
				abandoned + 1,
				Optional.empty(),
				nextOfferSeed,
				cooldownUntilGameTime,
				recentTemplates
		);
	}

	/** A new offer seed and cooldown, keeping the active quest. */
	public QuestStanding withOffer(long nextOfferSeed, long cooldownUntilGameTime) {
		// Unlike completing and abandoning, this keeps the active quest, reputation and counts.
		return new QuestStanding(
				resident,
				player,
				reputation,
				completed,
				abandoned,
				active,
				nextOfferSeed,
				cooldownUntilGameTime,
				recentTemplates
		);
	}
}
