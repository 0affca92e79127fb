package mc.mental.quest;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.class_1299;
import net.minecraft.class_1792;
import net.minecraft.class_2960;
import net.minecraft.class_3542;
import net.minecraft.class_6862;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

/**
 * Everything a quest can ask for, as one sealed sum.
 *
 * <p>Being sealed lets {@link QuestObjectives#check} switch over every objective
 * without a fallback.
 *
 * <p>The deliver and hunt objectives name their target by id or tag, never by a full
 * stack, which is why {@link QuestObjectives} compares items and tags rather than
 * whole stacks.
 */
public sealed interface QuestObjective permits
		QuestObjective.Deliver,
		QuestObjective.Hunt,
		QuestObjective.SettlementWork,
		QuestObjective.Cartography {

	/**
	 * The "type" key picks which record codec reads the rest of the map, so each objective's own
	 * fields sit beside "type" at the same level.
	 */
	Codec<QuestObjective> CODEC = Type.CODEC.dispatch(
			"type",
			QuestObjective::type,
			Type::codec
	);

	/**
	 * Must agree with the record's own Type constant, or encoding writes one type and reading back
	 * builds another.
	 */
	Type type();

	/** How many of something the quest wants; {@code 1} for the objectives that have no count. */
	int required();

	/** The translation key the quest reads as. */
	String descriptionKey();

	/** Discriminator for {@link #CODEC}. */
	enum Type implements class_3542 {
		/**
		 * Each name is the value written under "type"; renaming one makes saved objectives of that
		 * kind unreadable. The supplier defers reading MAP_CODEC until a value is coded, so
		 * building this enum does not depend on the records being initialized first.
		 */
		DELIVER("deliver", () -> Deliver.MAP_CODEC),
		HUNT("hunt", () -> Hunt.MAP_CODEC),
		SETTLEMENT_WORK("settlement_work", () -> SettlementWork.MAP_CODEC),
		CARTOGRAPHY("cartography", () -> Cartography.MAP_CODEC);

		static final Codec<Type> CODEC = class_3542.method_28140(Type::values);

		private final String name;
		private final Supplier<MapCodec<? extends QuestObjective>> codec;

		Type(String name, Supplier<MapCodec<? extends QuestObjective>> codec) {
			this.name = name;
			this.codec = codec;
		}

		MapCodec<? extends QuestObjective> codec() {
			return codec.get();
		}

		@Override
		public String method_15434() {
			return name;
		}
	}

	/**
	 * The player brings {@code count} of something.
	 *
	 * <p>Exactly one of {@link #item} and {@link #tag} is present; declaring both, or
	 * neither, is refused at load rather than resolved by silent precedence.
	 */
	record Deliver(Optional<class_1792> item, Optional<class_6862<class_1792>> tag, int count)
			implements QuestObjective {

		/**
		 * Both fields are optional to the codec, so the validate step is what enforces exactly
		 * one. Equal presence, meaning both or neither, is the error case. Count must be 1 to 512.
		 */
		static final MapCodec<Deliver> MAP_CODEC = RecordCodecBuilder.<Deliver>mapCodec(i -> i.group(
				class_7923.field_41178.method_39673()
						.optionalFieldOf("item").forGetter(Deliver::item),
				class_6862.method_40090(class_7924.field_41197)
						.optionalFieldOf("tag").forGetter(Deliver::tag),
				Codec.intRange(1, 512).fieldOf("count").forGetter(Deliver::count)
		).apply(i, Deliver::new)).validate(d ->
				d.item().isPresent() == d.tag().isPresent()
						? DataResult.error(() -> "deliver needs exactly one of item or tag")
						: DataResult.success(d));

		@Override
		public Type type() {
			return Type.DELIVER;
		}

		@Override
		public int required() {
			return count;
		}

		@Override
		public String descriptionKey() {
			return "quest.village-master.objective.deliver";
		}
	}

	/**
	 * The player kills {@code count} creatures, optionally only on the resident's territory.
	 *
	 * <p>Exactly one of {@link #entity} and {@link #tag} is present.
	 */
	record Hunt(
			Optional<class_1299<?>> entity,
			Optional<class_6862<class_1299<?>>> tag,
			int count,
			boolean withinTerritory
	) implements QuestObjective {

		/**
		 * Same one-of rule as Deliver, with count 1 to 256; a missing within_territory reads as
		 * false.
		 */
		static final MapCodec<Hunt> MAP_CODEC = RecordCodecBuilder.<Hunt>mapCodec(i -> i.group(
				class_7923.field_41177.method_39673()
						.optionalFieldOf("entity").forGetter(Hunt::entity),
				class_6862.method_40090(class_7924.field_41266)
						.optionalFieldOf("tag").forGetter(Hunt::tag),
				Codec.intRange(1, 256).fieldOf("count").forGetter(Hunt::count),
				Codec.BOOL.optionalFieldOf("within_territory", false)
						.forGetter(Hunt::withinTerritory)
		).apply(i, Hunt::new)).validate(h ->
				h.entity().isPresent() == h.tag().isPresent()
						? DataResult.error(() -> "hunt needs exactly one of entity or tag")
						: DataResult.success(h));

		@Override
		public Type type() {
			return Type.HUNT;
		}

		@Override
		public int required() {
			return count;
		}

		@Override
		public String descriptionKey() {
			return withinTerritory
					? "quest.village-master.objective.hunt_local"
					: "quest.village-master.objective.hunt";
		}
	}

	/** The player helps the settlement get on: build, populate, feed. */
	record SettlementWork(Goal goal, Optional<class_2960> subject, int count)
			implements QuestObjective {

		/** What to do for the settlement. */
		public enum Goal implements class_3542 {
			/**
			 * Each name is both the saved value and the tail of the description key, so renaming
			 * one changes both.
			 */
			BUILDING_BUILT("building_built"),
			CONSTRUCTION_FINISHED("construction_finished"),
			WORKERS_EMPLOYED("workers_employed"),
			POPULATION("population"),
			EVERYONE_FED("everyone_fed");

			static final Codec<Goal> CODEC = class_3542.method_28140(Goal::values);

			private final String name;

			Goal(String name) {
				this.name = name;
			}

			@Override
			public String method_15434() {
				return name;
			}
		}

		/**
		 * A missing count reads as 1, and any given count must be 1 to 64. Subject is read as a
		 * bare id.
		 */
		static final MapCodec<SettlementWork> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
				Goal.CODEC.fieldOf("goal").forGetter(SettlementWork::goal),
				class_2960.field_25139.optionalFieldOf("subject")
						.forGetter(SettlementWork::subject),
				Codec.intRange(1, 64).optionalFieldOf("count", 1)
						.forGetter(SettlementWork::count)
		).apply(i, SettlementWork::new));

		@Override
		public Type type() {
			return Type.SETTLEMENT_WORK;
		}

		@Override
		public int required() {
			return count;
		}

		@Override
		public String descriptionKey() {
			// Example: POPULATION reads as "quest.village-master.objective.work.population".
			return "quest.village-master.objective.work." + goal.method_15434();
		}
	}

	/** The player walks out to a distant target and brings back a map that shows it. */
	record Cartography(int minDistance, int maxDistance, int maxScale, int exploredRadius)
			implements QuestObjective {

		/** Fraction of the explored area a map must show to count. */
		public static final float EXPLORED_FRACTION = 0.80F;

		/**
		 * Defaults 250 and 400 lie inside the 64 to 8192 range. Equal min and max is allowed and
		 * pins the distance. max_scale is 0 to 4 and explored_radius is 1 to 16.
		 */
		static final MapCodec<Cartography> MAP_CODEC = RecordCodecBuilder.<Cartography>mapCodec(i -> i.group(
				Codec.intRange(64, 8192).optionalFieldOf("min_distance", 250)
						.forGetter(Cartography::minDistance),
				Codec.intRange(64, 8192).optionalFieldOf("max_distance", 400)
						.forGetter(Cartography::maxDistance),
				Codec.intRange(0, 4).optionalFieldOf("max_scale", 1)
						.forGetter(Cartography::maxScale),
				Codec.intRange(1, 16).optionalFieldOf("explored_radius", 3)
						.forGetter(Cartography::exploredRadius)
		).apply(i, Cartography::new)).validate(c -> c.minDistance() > c.maxDistance()
				? DataResult.error(() -> "cartography min_distance must not exceed max_distance")
				: DataResult.success(c));

		@Override
		public Type type() {
			return Type.CARTOGRAPHY;
		}

		@Override
		public int required() {
			// A map either passes or it does not, so the count is always 1.
			return 1;
		}

		@Override
		public String descriptionKey() {
			return "quest.village-master.objective.cartography";
		}
	}
}
