/*
 * Unit tests for MealPlanner's need, plan and nutrition calculations on plain values.
 */
package mc.mental.food;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import mc.mental.food.MealPlanner.Available;
import mc.mental.food.MealPlanner.Take;

import org.junit.jupiter.api.Test;

class MealPlannerTest {

    @Test
    void needCountsNegativeInputsAsZero() {
        // Fits 2·6 + 3·3 = 21; with -1 counted as 0, 0·6 + 2·3 = 6.
        assertEquals(21, MealPlanner.need(2, 3, 6, 3));
        assertEquals(6, MealPlanner.need(-1, 2, 6, 3));
    }

    @Test
    void mostNutritiousFirstAndOnlyWhatCoversTheNeed() {
        // rotten has nutrition 0 and stew has none in stock, so both are skipped; bread at 5 comes
        // first, then two carrots at 3 each cover the remaining 5, for 11 in all.
        List<Take> plan = MealPlanner.plan(10, List.of(new Available("carrot", 3, 10), new Available("rotten", 0, 5),
                new Available("bread", 5, 1), new Available("stew", 6, 0)));
        assertEquals(List.of(new Take("bread", 1, 5), new Take("carrot", 2, 6)), plan);
        assertEquals(11, MealPlanner.nutrition(plan));
    }

    @Test
    void shortStockIsTakenWholeAndNoNeedTakesNothing() {
        List<Available> stock = List.of(new Available("carrot", 3, 2));
        // Two carrots give 6 of the 20 needed and both are taken; a need of 0 takes nothing.
        assertEquals(List.of(new Take("carrot", 2, 6)), MealPlanner.plan(20, stock));
        assertEquals(List.of(), MealPlanner.plan(0, stock));
    }
}
