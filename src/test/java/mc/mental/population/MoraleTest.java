/*
 * Tests how Morale turns approval into refusal, a work pace and the ticks a worker works. setUp
 * writes fixed thresholds into the shared SettlementConfig, and restore writes back the values
 * captured when the test instance was created, so other tests see the original config. With
 * refusal at 10, full pace at 50 and a minimum of 0.40, pace is 0 at or below 10, rises linearly
 * above it, and reaches 1 at 50 or more.
 */
package mc.mental.population;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.stream.LongStream;

import mc.mental.config.SettlementConfig;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MoraleTest {
    /**
     * These fields are read before setUp runs, so they hold the values that restore puts back.
     */
    private final SettlementConfig config = SettlementConfig.get();
    private final boolean affects = config.approvalAffectsWork;
    private final int refusal = config.workRefusalApproval;
    private final int fullPace = config.fullPaceApproval;
    private final int minimum = config.minWorkPace;

    @BeforeEach
    void setUp() {
        config.approvalAffectsWork = true;
        config.workRefusalApproval = 10;
        config.fullPaceApproval = 50;
        config.minWorkPace = 40;
    }

    @AfterEach
    void restore() {
        config.approvalAffectsWork = affects;
        config.workRefusalApproval = refusal;
        config.fullPaceApproval = fullPace;
        config.minWorkPace = minimum;
    }

    @Test
    void paceRisesLinearlyFromTheMinimumBetweenTheRefusalAndFullPaceLines() {
        assertTrue(Morale.refusesWork(10));
        assertEquals(0.0f, Morale.pace(10));
        assertFalse(Morale.refusesWork(11));
        assertEquals(0.415f, Morale.pace(11), 1e-6f);  // 0.40 + 0.60 * 1/40
        assertEquals(0.7f, Morale.pace(30), 1e-6f);    // 0.40 + 0.60 * 20/40
        // 80 is above the full-pace line of 50, so pace stays at 1.0.
        assertEquals(1.0f, Morale.pace(80));
    }

    @Test
    void switchedOffEveryoneWorksAtFullPace() {
        config.approvalAffectsWork = false;
        assertFalse(Morale.refusesWork(0));
        assertEquals(1.0f, Morale.pace(0));
    }

    @Test
    void aWorkerWorksItsShareOfEachTwentyTicksShiftedByItsStagger() {
        // A pace of 0.7 works 14 ticks of every 20, here ticks 100 to 119; with stagger 0, tick 13
        // works and tick 14 does not, and a stagger of 6 shifts tick 14 into the working part.
        assertEquals(14, LongStream.range(100, 120).filter(t -> Morale.worksNow(0.7f, t, 0)).count());
        assertTrue(Morale.worksNow(0.7f, 13, 0));
        assertFalse(Morale.worksNow(0.7f, 14, 0));
        assertTrue(Morale.worksNow(0.7f, 14, 6));
        assertEquals(20, LongStream.range(0, 20).filter(t -> Morale.worksNow(1.0f, t, 3)).count());
        // A pace of 0 never works, whatever the stagger.
        assertEquals(0, LongStream.range(0, 20).filter(t -> Morale.worksNow(0.0f, t, 3)).count());
    }
}
