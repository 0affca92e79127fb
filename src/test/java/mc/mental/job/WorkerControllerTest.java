/*
 * Checks WorkerController's state timestamp and its timed avoidance of one position.
 */
package mc.mental.job;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import net.minecraft.class_2338;

import org.junit.jupiter.api.Test;

class WorkerControllerTest {
    /**
     * JUnit builds a new instance for each test method by default, so each test gets its own
     * controller.
     */
    private final WorkerController worker = new WorkerController(UUID.randomUUID(), JobType.LUMBERJACK);

    @Test
    void enterKeepsStateSinceWhileTheStateRepeats() {
        worker.enter(WorkerController.State.TRAVELING, 10L);
        // Entering TRAVELING again at 50 keeps stateSince at 10; only a change of state resets it.
        worker.enter(WorkerController.State.TRAVELING, 50L);
        assertEquals(10L, worker.stateSince);
        worker.enter(WorkerController.State.WORKING, 60L);
        assertEquals(60L, worker.stateSince);
    }

    @Test
    void avoidanceEndsAtItsTickOrWhenStopped() {
        class_2338 storage = new class_2338(3, 64, 7);
        worker.avoid(storage, 100L);
        // An equal but distinct position counts, and at tick 100 the avoidance has already ended,
        // so the end tick is exclusive.
        assertTrue(worker.isAvoided(new class_2338(3, 64, 7), 99L));
        assertFalse(worker.isAvoided(storage, 100L));
        assertFalse(worker.isAvoided(new class_2338(4, 64, 7), 99L));

        worker.avoid(storage, 200L);
        // stopAvoiding ends the avoidance before tick 200 comes.
        worker.stopAvoiding();
        assertFalse(worker.isAvoided(storage, 150L));
    }
}
