/*
 * Checks FoodState's day-by-day hunger bookkeeping and that HouseholdRecord.CODEC survives a round
 * trip through JSON and through class_2509.field_11560, while refusing an out-of-range meal
 * percent.
 */
package mc.mental.household;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import mc.mental.household.FoodState.Status;

import net.minecraft.class_2509;

import org.junit.jupiter.api.Test;

class HouseholdTest {

    @Test
    void shortMealsAddUnfedDaysUntilStarving() {
        // Eating 4 of 10 needed gives 40 percent and one unfed day; with a threshold of 2, one day
        // reads as HUNGRY.
        FoodState once = FoodState.NEW.afterMeal(3, 10, 4);
        assertEquals(new FoodState(3, 1, 40), once);
        assertEquals(Status.HUNGRY, once.status(2));
        // A second meal of nothing raises the count to 2, which reaches the threshold and reads as
        // STARVING.
        FoodState twice = once.afterMeal(4, 10, 0);
        assertEquals(new FoodState(4, 2, 0), twice);
        assertEquals(Status.STARVING, twice.status(2));
    }

    @Test
    void aFullMealResetsHungerAndCapsThePercent() {
        // Eating 12 of 10 would be 120 percent: the record holds 100 and the two unfed days are
        // cleared.
        FoodState fed = new FoodState(4, 2, 0).afterMeal(5, 10, 12);
        assertEquals(new FoodState(5, 0, 100), fed);
        assertEquals(Status.FED, fed.status(1));
        // With zero needed and zero eaten the meal still counts as full, so the percent stays 100
        // and no unfed day is added.
        assertEquals(new FoodState(6, 0, 100), fed.afterMeal(6, 0, 0));
    }

    @Test
    void householdCodecRoundTripsAndRejectsAPercentOver100() {
        HouseholdRecord household = new HouseholdRecord(new UUID(1, 2), Optional.of(new UUID(3, 4)),
                List.of(new UUID(5, 6), new UUID(7, 8)), 1234L, new FoodState(7, 1, 40));
        var json = HouseholdRecord.CODEC.encodeStart(JsonOps.INSTANCE, household).getOrThrow();
        assertEquals(household, HouseholdRecord.CODEC.parse(JsonOps.INSTANCE, json).getOrThrow());
        var nbt = HouseholdRecord.CODEC.encodeStart(class_2509.field_11560, household).getOrThrow();
        assertEquals(household, HouseholdRecord.CODEC.parse(class_2509.field_11560, nbt).getOrThrow());

        ((JsonObject) json).getAsJsonObject("food").addProperty("last_meal_percent", 150);
        // Setting the nested food.last_meal_percent to 150 makes the parse report an error instead
        // of a clamped value.
        assertTrue(HouseholdRecord.CODEC.parse(JsonOps.INSTANCE, json).error().isPresent());
    }
}
