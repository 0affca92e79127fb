package mc.mental.quest;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Optional;

import net.minecraft.class_1799;
import net.minecraft.class_2960;

/**
 * A quest file in the {@code villager_quests} data directory: the static definition of something a
 * villager might ask a player to do. One instance per quest *type*, never per instance.
 *
 * <p>Minimum and maximum reputation may be given either by naming a {@link QuestRank}
 * ({@code tier}) or by the explicit {@code min_reputation} / {@code max_reputation} overrides --
 * an override wins over the tier's bound. Where neither is given, the quest opens at 0 and closes
 * at 100.
 *
 * @param minOverride     overrides the tier's lower bound when present.
 * @param maxOverride     overrides the tier's upper bound when present.
 * @param professions     professions whose villagers ask this quest; empty means any villager can.
 * @param provides        items given to the player on acceptance.
 * @param abandonPenalty  reputation lost for abandoning this quest; empty falls back to 1.
 */
public record QuestTemplate(
	String titleKey,
	String descriptionKey,
	Optional<QuestRank> tier,
	Optional<Integer> minOverride,
	Optional<Integer> maxOverride,
	int weight,
	List<class_2960> professions,
	QuestObjective objective,
	QuestReward reward,
	List<class_1799> provides,
	Optional<Integer> abandonPenalty
) {
	/** Maximum size of the {@code professions} list. */
	public static final int MAX_PROFESSIONS = 16;

	/** Maximum size of the {@code provides} list. */
	public static final int MAX_PROVIDED = 4;

	/**
	 * Validation runs on the resolved bounds, not the raw fields. So a file is rejected if an
	 * override crosses the tier's other bound, for example min_reputation 60 under a tier whose
	 * bound resolves to 40.
	 */
	public static final Codec<QuestTemplate> CODEC = RecordCodecBuilder.<QuestTemplate>create(i -> i.group(
		Codec.string(1, 128).fieldOf("title").forGetter(QuestTemplate::titleKey),
		Codec.string(1, 256).fieldOf("description").forGetter(QuestTemplate::descriptionKey),
		QuestRank.CODEC.optionalFieldOf("tier").forGetter(QuestTemplate::tier),
		Codec.intRange(0, QuestRank.MAX_REPUTATION).optionalFieldOf("min_reputation").forGetter(QuestTemplate::minOverride),
		Codec.intRange(0, QuestRank.MAX_REPUTATION).optionalFieldOf("max_reputation").forGetter(QuestTemplate::maxOverride),
		Codec.intRange(1, 1000).optionalFieldOf("weight", 10).forGetter(QuestTemplate::weight),
		class_2960.field_25139.sizeLimitedListOf(MAX_PROFESSIONS)
			.optionalFieldOf("professions", List.<class_2960>of())
			.forGetter(QuestTemplate::professions),
		QuestObjective.CODEC.fieldOf("objective").forGetter(QuestTemplate::objective),
		QuestReward.CODEC.optionalFieldOf("reward", QuestReward.NONE).forGetter(QuestTemplate::reward),
		class_1799.field_24671.sizeLimitedListOf(MAX_PROVIDED)
			.optionalFieldOf("provides", List.<class_1799>of())
			.forGetter(QuestTemplate::provides),
		Codec.intRange(0, 10).optionalFieldOf("abandon_penalty").forGetter(QuestTemplate::abandonPenalty)
	).apply(i, QuestTemplate::new)).validate(t -> t.minReputation() > t.maxReputation()
		? DataResult.error(() -> "min_reputation must not exceed max_reputation")
		: DataResult.success(t));

	/**
	 * The lists are copied so the record stays unmodifiable. The codec always supplies non-null
	 * lists, falling back to empty ones.
	 */
	public QuestTemplate {
		professions = List.copyOf(professions);
		provides = List.copyOf(provides);
	}

	/** Lowest reputation at which this quest is asked; defaults to the tier's threshold, else 0. */
	public int minReputation() {
		// An override wins even when a tier is given. A tier plus min_reputation 30 opens at 30
		// whatever the tier's threshold is.
		return minOverride.orElseGet(() -> tier.map(QuestRank::threshold).orElse(0));
	}

	/** Highest reputation at which this quest is asked; defaults to the tier's bound, else 100. */
	public int maxReputation() {
		// Falls back to QuestRank.MAX_REPUTATION when there is neither an override nor a tier.
		return maxOverride.orElseGet(() -> tier.map(QuestRank::retiresAt).orElse(QuestRank.MAX_REPUTATION));
	}

	/** The tier this quest belongs to, given or derived from its lower bound. */
	public QuestRank rank() {
		// With no tier, the rank follows the resolved lower bound. A quest with only
		// min_reputation therefore takes the rank QuestRank.of gives for that value.
		return tier.orElseGet(() -> QuestRank.of(minReputation()));
	}

	/**
	 * Both bounds are inclusive. With min 20 and max 40, reputations 20 and 40 both fit.
	 */
	public boolean fitsReputation(int reputation) {
		return reputation >= minReputation() && reputation <= maxReputation();
	}

	/** Whether a villager of this profession may ask it. An empty list opens it to all. */
	public boolean fitsProfession(class_2960 profession) {
		return professions.isEmpty() || professions.contains(profession);
	}

	/** The abandon penalty, falling back to 1. */
	public int penalty() {
		// An explicit 0 is kept as 0; only an absent field becomes 1.
		return abandonPenalty.orElse(1);
	}

	/** Fresh copies of everything handed over on acceptance, safe to give out. */
	public List<class_1799> providedCopies() {
		// Each call maps every provided stack anew, so each acceptance hands out its own stacks.
		return provides.stream().map(class_1799::method_7972).toList();
	}
}
