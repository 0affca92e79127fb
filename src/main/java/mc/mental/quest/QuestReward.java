package mc.mental.quest;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.class_1799;

/**
 * What handing a quest in is worth: items, reputation and goodwill.
 *
 * <p>Reputation defaults to {@code 1}, not {@code 0}.
 */
public record QuestReward(
		List<class_1799> items,
		int reputation,
		int goodwill
) {

	/** No items and no goodwill, with the default single point of reputation. */
	public static final QuestReward NONE = new QuestReward(List.of(), 1, 0);

	/** At most this many item stacks are kept. */
	public static final int MAX_ITEMS = 8;

	/**
	 * On load, more than MAX_ITEMS stacks is an error, as is reputation or goodwill out of range.
	 * Omitted fields take the defaults shown.
	 */
	public static final Codec<QuestReward> CODEC = RecordCodecBuilder.create(i -> i.group(
			class_1799.field_24671.sizeLimitedListOf(MAX_ITEMS)
					.optionalFieldOf("items", List.of())
					.forGetter(QuestReward::items),
			Codec.intRange(0, 10)
					.optionalFieldOf("reputation", 1)
					.forGetter(QuestReward::reputation),
			Codec.intRange(0, 20)
					.optionalFieldOf("goodwill", 0)
					.forGetter(QuestReward::goodwill)
	).apply(i, QuestReward::new));

	public QuestReward {
		// Direct construction cuts to the first MAX_ITEMS stacks instead of failing, and the list
		// is copied.
		items = List.copyOf(items.size() > MAX_ITEMS ? items.subList(0, MAX_ITEMS) : items);
	}

	/**
	 * Fresh copies for delivery, so granting never changes the reward's own stacks.
	 */
	public List<class_1799> copies() {
		return items.stream().map(class_1799::method_7972).toList();
	}
}
