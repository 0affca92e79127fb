/*
 * Checks two pure calculations: Approval.compute turns an Inputs record into named score factors
 * and a clamped approval, and ImmigrationRules.check returns the first Blocker that stops
 * immigration, or empty when none does. Inputs are built by position and results compared exactly,
 * so reordering record components, factors or enum constants breaks these tests.
 */
package mc.mental.population;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Optional;

import mc.mental.population.Approval.Factor;
import mc.mental.population.ImmigrationRules.Blocker;

import org.junit.jupiter.api.Test;

class PopulationTest {

    @Test
    void wellRunSettlementEarnsEveryBonusWithGoodwillCapped() {
        // The last input is 30, yet player_goodwill adds only 6, the cap named in the test.
        Approval.Result result = Approval.compute(new Approval.Inputs(4, 0, 2, 0, 0, 0, 5, true, 4, 2, 30));
        assertEquals(List.of(new Factor("housed", 10), new Factor("fed", 10), new Factor("food_security", 5),
                new Factor("market", 5), new Factor("employment", 5), new Factor("player_goodwill", 6)),
                result.factors());
        // The factors sum to 41, so 91 implies a starting point of 50; the next test's 16 = 50 −
        // 34 agrees.
        assertEquals(91, result.approval());
    }

    @Test
    void problemsWeighByShareWithFloorsAndCaps() {
        Approval.Result result = Approval.compute(new Approval.Inputs(100, 1, 8, 3, 4, 1, 0, false, 6, 2, 0));
        // Factors that do not apply are left out of the list rather than listed at zero.
        assertEquals(List.of(new Factor("homeless", -1), new Factor("overcrowded", -10),
                new Factor("starving", -10), new Factor("hungry", -8), new Factor("no_food_reserve", -5)),
                result.factors());
        assertEquals(16, result.approval());
    }

    @Test
    void approvalIsClampedAtZero() {
        Approval.Result result = Approval.compute(new Approval.Inputs(1, 1, 1, 2, 0, 1, 0, false, 1, 0, 0));
        // With a start of 50 this −75 would give −25, and the result is held at 0 instead.
        assertEquals(-75, result.factors().stream().mapToInt(Factor::value).sum());
        assertEquals(0, result.approval());
    }

    @Test
    void immigrationBlockersComeInOrder() {
        List<ImmigrationRules.Inputs> steps = List.of(
                new ImmigrationRules.Inputs(false, false, 0, 1, 10, 0, 0, 40, 3, 100),
                new ImmigrationRules.Inputs(true, false, 0, 1, 10, 0, 0, 40, 3, 100),
                new ImmigrationRules.Inputs(true, true, 0, 1, 10, 0, 0, 40, 3, 100),
                new ImmigrationRules.Inputs(true, true, 1, 1, 10, 0, 0, 40, 3, 100),
                new ImmigrationRules.Inputs(true, true, 1, 0, 10, 0, 0, 40, 3, 100),
                new ImmigrationRules.Inputs(true, true, 1, 0, 40, 0, 0, 40, 3, 100),
                new ImmigrationRules.Inputs(true, true, 1, 0, 40, 3, 0, 40, 3, 100));
        // Each step clears the blocker the step before hit, so step i must stop on the i-th
        // constant: Blocker's declaration order has to match the order in which check tests its
        // conditions.
        for (int i = 0; i < steps.size(); i++) {
            assertEquals(Optional.of(Blocker.values()[i]), ImmigrationRules.check(steps.get(i), false));
        }
        // Raising the seventh input from 0 to 100 clears the last blocker.
        assertEquals(Optional.empty(),
                ImmigrationRules.check(new ImmigrationRules.Inputs(true, true, 1, 0, 40, 3, 100, 40, 3, 100), false));
    }

    @Test
    void ignoringTheTimerSkipsOnlyTheWait() {
        // With the timer ignored, inputs that stopped on the last blocker now pass, while a zero
        // third input still yields NO_FREE_BEDS.
        assertEquals(Optional.empty(),
                ImmigrationRules.check(new ImmigrationRules.Inputs(true, true, 1, 0, 40, 3, 0, 40, 3, 100), true));
        assertEquals(Optional.of(Blocker.NO_FREE_BEDS),
                ImmigrationRules.check(new ImmigrationRules.Inputs(true, true, 0, 0, 40, 3, 0, 40, 3, 100), true));
    }
}
