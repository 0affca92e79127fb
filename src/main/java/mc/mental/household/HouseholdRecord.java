package mc.mental.household;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_4844;

/**
 * A co-residing group of residents: the unit of hunger and housing.
 *
 * <p>The surname is a stable key into the lang table, so it localizes and is shared by everyone
 * in the household.</p>
 *
 * @param id             stable household identity
 * @param home           the residence building id, or empty for a household not yet placed
 * @param members        resident entity ids
 * @param foundedGameTime server game time the household was created
 * @param food           the household's hunger, in game days
 */
public record HouseholdRecord(UUID id, Optional<UUID> home, List<UUID> members, long foundedGameTime,
							  FoodState food) {

	/** Number of distinct surname keys ({@code surname.0} .. {@code surname.39}) in the lang table. */
	public static final int SURNAME_COUNT = 40;

	/**
	 * Only id is required. home may be absent, and members, founded_game_time and food fall back
	 * to empty, 0 and FoodState.NEW.
	 */
	public static final Codec<HouseholdRecord> CODEC = RecordCodecBuilder.create(i -> i.group(
			class_4844.field_25122.fieldOf("id").forGetter(HouseholdRecord::id),
			class_4844.field_25122.optionalFieldOf("home").forGetter(HouseholdRecord::home),
			class_4844.field_25122.listOf().optionalFieldOf("members", List.of()).forGetter(HouseholdRecord::members),
			Codec.LONG.optionalFieldOf("founded_game_time", 0L).forGetter(HouseholdRecord::foundedGameTime),
			FoodState.CODEC.optionalFieldOf("food", FoodState.NEW).forGetter(HouseholdRecord::food)
	).apply(i, HouseholdRecord::new));

	public HouseholdRecord {
		// The members list is stored as an unmodifiable copy, so later changes to the caller's
		// list do not leak in. A null list or a null member throws here.
		members = List.copyOf(members);
	}

	/** A household with no food history yet. */
	public HouseholdRecord(UUID id, Optional<UUID> home, List<UUID> members, long foundedGameTime) {
		this(id, home, members, foundedGameTime, FoodState.NEW);
	}

	/**
	 * The localization key for this household's surname (e.g. {@code ...surname.7}).
	 *
	 * <p>The index is derived from the stable id, so a household keeps its surname without us
	 * having to persist it.</p>
	 */
	public String surnameKey() {
		// floorMod keeps the index in 0..39 even for a negative hash: a hashCode of -3 gives 37.
		// Changing SURNAME_COUNT reassigns every existing household's surname.
		return "household.village-master.surname." + Math.floorMod(id.hashCode(), SURNAME_COUNT);
	}

	public HouseholdRecord withMembers(List<UUID> updated) {
		// Only members change; id, home, founding time and food carry over.
		return new HouseholdRecord(id, home, updated, foundedGameTime, food);
	}

	public HouseholdRecord withFood(FoodState updated) {
		return new HouseholdRecord(id, home, members, foundedGameTime, updated);
	}
}
