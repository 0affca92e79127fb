package mc.mental.military;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_4844;

/**
 * The military state of a settlement: the stance its militia answers to, the commander it follows,
 * the settlements it is at war with (and since when), and each resident's training.
 */
public record MilitaryRecord(MilitaryStance stance, Optional<UUID> commander,
                             Map<UUID, Long> wars, Map<UUID, Integer> training) {
    /** Training points at which a resident counts as fully trained. */
    public static final int MAX_TRAINING = 100;
    /** The most wars one settlement records at once. */
    public static final int MAX_WARS = 32;

    /**
     * Every field is optional. A missing stance decodes as STAND_DOWN, and missing wars or
     * training decode as empty maps, so an empty object decodes to the same values as EMPTY.
     */
    public static final Codec<MilitaryRecord> CODEC = RecordCodecBuilder.create(i -> i.group(
            MilitaryStance.CODEC.optionalFieldOf("stance", MilitaryStance.STAND_DOWN).forGetter(MilitaryRecord::stance),
            class_4844.field_25122.optionalFieldOf("commander").forGetter(MilitaryRecord::commander),
            Codec.unboundedMap(class_4844.field_41525, Codec.LONG).optionalFieldOf("wars", Map.of()).forGetter(MilitaryRecord::wars),
            Codec.unboundedMap(class_4844.field_41525, Codec.INT).optionalFieldOf("training", Map.of())
                    .forGetter(MilitaryRecord::training)
    ).apply(i, MilitaryRecord::new));

    public static final MilitaryRecord EMPTY = new MilitaryRecord(MilitaryStance.STAND_DOWN, Optional.empty(), Map.of(), Map.of());

    /**
     * Map.copyOf makes both maps unmodifiable and rejects null keys or values. The insertion order
     * of the LinkedHashMaps built below is not kept.
     */
    public MilitaryRecord {
        wars = Map.copyOf(wars);
        training = Map.copyOf(training);
    }

    /** Whether this settlement is at war with the one given. */
    public boolean isAtWarWith(UUID settlement) {
        return wars.containsKey(settlement);
    }

    /** How drilled this resident is, clamped to 0..{@link #MAX_TRAINING}. */
    public int trainingOf(UUID resident) {
        // Clamped because the codec puts no bound on stored points.
        return Math.clamp(training.getOrDefault(resident, 0), 0, MAX_TRAINING);
    }

    /** The number of residents drilled all the way. */
    public int trainedCount() {
        // This counts raw stored values, so an entry above MAX_TRAINING also counts as trained.
        return (int) training.values().stream().filter(points -> points >= MAX_TRAINING).count();
    }

    public MilitaryRecord withStance(MilitaryStance updated, Optional<UUID> commanding) {
        // A commander only means anything for the order that names one; anything else drops him.
        return new MilitaryRecord(updated, updated == MilitaryStance.FOLLOW ? commanding : Optional.empty(), wars, training);
    }

    /** Records a war with {@code enemy} and when it began. The caller makes it mutual. */
    public MilitaryRecord withWar(UUID enemy, long gameTime) {
        // An existing war keeps its original start time. Once MAX_WARS (32) are recorded, further
        // wars are silently not recorded, and the same instance is returned in both cases.
        if (wars.containsKey(enemy) || wars.size() >= MAX_WARS) {
            return this;
        }
        Map<UUID, Long> updated = new LinkedHashMap<>(wars);
        updated.put(enemy, gameTime);
        return new MilitaryRecord(stance, commander, updated, training);
    }

    /** Takes this settlement's half of a peace. The caller does the same for the other side. */
    public MilitaryRecord withoutWar(UUID enemy) {
        if (!wars.containsKey(enemy)) {
            return this;
        }
        Map<UUID, Long> updated = new LinkedHashMap<>(wars);
        updated.remove(enemy);
        return new MilitaryRecord(stance, commander, updated, training);
    }

    /**
     * The points may be negative. The sum is taken on the clamped value and clamped again: 95 + 10
     * gives 100, and -30 from 20 gives 0.
     */
    public MilitaryRecord withTraining(UUID resident, int points) {
        int updatedPoints = Math.clamp(trainingOf(resident) + points, 0, MAX_TRAINING);
        // An unknown resident still gets an entry, even with 0 points; a known one at an unchanged
        // value leaves the record as it is.
        if (updatedPoints == trainingOf(resident) && training.containsKey(resident)) {
            return this; // already there
        }
        Map<UUID, Integer> updated = new LinkedHashMap<>(training);
        updated.put(resident, updatedPoints);
        return new MilitaryRecord(stance, commander, wars, updated);
    }

    /** Drops the training of anyone no longer among {@code residents}. */
    public MilitaryRecord withOnlyResidents(Set<UUID> residents) {
        // Only training is pruned; wars, stance and commander are left untouched.
        List<UUID> gone = new ArrayList<>(training.keySet());
        gone.removeAll(residents);
        if (gone.isEmpty()) {
            return this;
        }
        Map<UUID, Integer> updated = new LinkedHashMap<>(training);
        gone.forEach(updated::remove);
        return new MilitaryRecord(stance, commander, wars, updated);
    }
}
