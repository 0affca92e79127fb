package mc.mental.simulation;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_2960;

/**
 * Offene abstrakte Bilanz eines Settlements: was unbesucht produziert und verzehrt wurde,
 * wartet hier auf die Abstimmung.
 *
 * `produced` zählt noch nicht eingelagerte Items, `consumedNutrition` die abstrakt gegessene
 * Nahrung. `foodSnapshot` ist die gespeicherte Nahrung beim letzten physischen Kontakt
 * (-1: noch keiner).
 */
public record AbstractState(
        long lastSimulatedDay,
        Map<class_2960, Integer> produced,
        int consumedNutrition,
        int foodSnapshot,
        int simulatedDays
) {

    /**
     * -1 for both the clock and the snapshot means no contact yet.
     */
    public static final AbstractState EMPTY = new AbstractState(-1, Map.of(), 0, -1, 0);

    /**
     * Missing fields decode to the same defaults as EMPTY. Counts must be non-negative;
     * food_snapshot accepts any int because -1 has a meaning.
     */
    public static final Codec<AbstractState> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.LONG.optionalFieldOf("last_simulated_day", -1L)
                    .forGetter(AbstractState::lastSimulatedDay),
            Codec.unboundedMap(class_2960.field_25139, Codec.intRange(0, Integer.MAX_VALUE))
                    .optionalFieldOf("produced", Map.of())
                    .forGetter(AbstractState::produced),
            Codec.intRange(0, Integer.MAX_VALUE).optionalFieldOf("consumed_nutrition", 0)
                    .forGetter(AbstractState::consumedNutrition),
            Codec.INT.optionalFieldOf("food_snapshot", -1)
                    .forGetter(AbstractState::foodSnapshot),
            Codec.intRange(0, Integer.MAX_VALUE).optionalFieldOf("simulated_days", 0)
                    .forGetter(AbstractState::simulatedDays)
    ).apply(i, AbstractState::new));

    public AbstractState {
        // The stored map is an immutable copy. The with* methods copy it into a HashMap before
        // changing it.
        produced = Map.copyOf(produced);
    }

    /** Ob Produktion oder Verbrauch noch nicht abgestimmt sind. */
    public boolean hasPending() {
        return !produced.isEmpty() || consumedNutrition > 0;
    }

    /** Verfügbare Nahrung aus Snapshot und offener abstrakter Bilanz. */
    public int availableNutrition(Map<class_2960, Integer> nutritionPerItem) {
        // A snapshot of -1 counts as 0. For example, a snapshot of 200 plus 10 wheat at 5 gives
        // 250; with 70 consumed, 180 is available. The sum is clamped to the range 0 to
        // Integer.MAX_VALUE.
        long total = Math.max(0, foodSnapshot);
        for (var entry : produced.entrySet()) {
            total += (long) entry.getValue() * nutritionPerItem.getOrDefault(entry.getKey(), 0);
        }
        return (int) Math.max(0, Math.min(Integer.MAX_VALUE, total - consumedNutrition));
    }

    public AbstractState withProduced(class_2960 item, int count) {
        // Zero or negative counts return the same state, so a day at the owed cap adds no entry.
        if (count <= 0) {
            return this;
        }
        Map<class_2960, Integer> updated = new HashMap<>(produced);
        // The sum saturates at Integer.MAX_VALUE instead of overflowing.
        updated.merge(item, count, (a, b) -> (int) Math.min(Integer.MAX_VALUE, (long) a + b));
        return new AbstractState(lastSimulatedDay, updated, consumedNutrition, foodSnapshot, simulatedDays);
    }

    /** Ersetzt die Produktion durch den Rest; nicht positive Mengen entfallen. */
    public AbstractState withRemainingProduced(Map<class_2960, Integer> remaining) {
        Map<class_2960, Integer> updated = new HashMap<>(remaining);
        updated.values().removeIf(v -> v <= 0);
        return new AbstractState(lastSimulatedDay, updated, consumedNutrition, foodSnapshot, simulatedDays);
    }

    public AbstractState withConsumed(int nutrition) {
        return new AbstractState(lastSimulatedDay, produced,
                (int) Math.min(Integer.MAX_VALUE, (long) consumedNutrition + Math.max(0, nutrition)),
                foodSnapshot, simulatedDays);
    }

    public AbstractState withDay(long day, int addedDays) {
        return new AbstractState(day, produced, consumedNutrition, foodSnapshot, simulatedDays + addedDays);
    }

    public AbstractState withSnapshot(int nutrition) {
        return new AbstractState(lastSimulatedDay, produced, consumedNutrition, nutrition, simulatedDays);
    }

    /**
     * Nach einer Abstimmung: Uhr und Verbrauch sind zurückgesetzt, nicht Platziertes bleibt
     * geschuldet und behält dann die Anzahl simulierter Tage.
     */
    public AbstractState settled(Map<class_2960, Integer> unplacedProduced) {
        // If nothing is left owed, the state is no longer pending, and the next loaded cycle takes
        // snapshots again.
        return new AbstractState(-1, unplacedProduced, 0, foodSnapshot,
                unplacedProduced.isEmpty() ? 0 : simulatedDays);
    }
}
