/*
 * Tests the objective counter on an ActiveQuest: counted adds to it, observed overwrites it, both
 * clamped to the objective's required amount, and isCounterComplete reports completion only for
 * hunts and settlement work.
 */
package mc.mental.quest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Optional;

import mc.mental.quest.QuestObjective.Cartography;
import mc.mental.quest.QuestObjective.Deliver;
import mc.mental.quest.QuestObjective.Hunt;
import mc.mental.quest.QuestObjective.SettlementWork;

import net.minecraft.class_2960;

import org.junit.jupiter.api.Test;

class QuestProgressTest {
    /**
     * Requires 5, the ceiling for every count below.
     */
    private static final Hunt HUNT = new Hunt(Optional.empty(), Optional.empty(), 5, false);
    private static final ActiveQuest FRESH = ActiveQuest.start(class_2960.method_60655("village-master", "q"), 1, 0L);

    @Test
    void countingAddsUpToTheRequirementAndIgnoresEmptySteps() {
        ActiveQuest three = QuestProgress.counted(FRESH, HUNT, 3);
        assertEquals(3, three.progressOf(QuestProgress.OBJECTIVE));
        // 3 plus 4 would be 7, clamped to 5.
        assertEquals(5, QuestProgress.counted(three, HUNT, 4).progressOf(QuestProgress.OBJECTIVE));
        // A zero or negative step returns the very same instance, not a copy.
        assertSame(three, QuestProgress.counted(three, HUNT, 0));
        assertSame(three, QuestProgress.counted(three, HUNT, -2));
    }

    @Test
    void observingSetsTheCounterClampedToTheRequirement() {
        ActiveQuest three = QuestProgress.counted(FRESH, HUNT, 3);
        // Observing replaces the counter, so it can lower 3 to 1; 9 clamps to 5 and −4 to 0.
        assertEquals(1, QuestProgress.observed(three, HUNT, 1).progressOf(QuestProgress.OBJECTIVE));
        assertEquals(5, QuestProgress.observed(three, HUNT, 9).progressOf(QuestProgress.OBJECTIVE));
        assertEquals(0, QuestProgress.observed(three, HUNT, -4).progressOf(QuestProgress.OBJECTIVE));
    }

    @Test
    void onlyHuntAndSettlementWorkCompleteOnTheirOwnCounter() {
        SettlementWork work = new SettlementWork(SettlementWork.Goal.POPULATION, Optional.empty(), 2);
        ActiveQuest two = QuestProgress.observed(FRESH, work, 2);
        assertTrue(QuestProgress.isCounterComplete(two, work));
        assertFalse(QuestProgress.isCounterComplete(QuestProgress.observed(FRESH, work, 1), work));
        assertTrue(QuestProgress.isCounterComplete(QuestProgress.counted(FRESH, HUNT, 5), HUNT));
        // A counter of 2 equals this delivery's required 2, yet it is not complete: delivery and
        // cartography do not complete on the counter.
        assertFalse(QuestProgress.isCounterComplete(two, new Deliver(Optional.empty(), Optional.empty(), 2)));
        assertFalse(QuestProgress.isCounterComplete(two, new Cartography(250, 400, 1, 3)));
    }
}
