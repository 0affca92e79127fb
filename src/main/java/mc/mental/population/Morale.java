package mc.mental.population;

import mc.mental.config.SettlementConfig;

/**
 * How content workers slow down, kept pure so every kind of work paces itself the same way and the threshold lives
 * in exactly one place.
 *
 * <p>At or above the full-pace line a worker works at pace 1.0. At or below the refusal line a worker will not
 * go at all. Between them the pace scales linearly from the configured minimum up to full pace.
 */
public final class Morale {
    /** Ticks per work decision window. */
    private static final int PACE_WINDOW = 20;

    private Morale() {}

    /** Whether a worker will refuse to go to work at all. */
    public static boolean refusesWork(int approval) {
        SettlementConfig config = SettlementConfig.get();
        return config.approvalAffectsWork && approval <= config.workRefusalApproval;
    }

    /**
     * The pace a worker works at, from 0.0 (refusing) to 1.0 (full pace).
     *
     * <p>When the feature is switched off every worker works at full pace.
     */
    public static float pace(int approval) {
        SettlementConfig config = SettlementConfig.get();
        if (!config.approvalAffectsWork) {
            return 1.0f;
        }
        if (approval <= config.workRefusalApproval) {
            return 0.0f;
        }
        if (approval >= config.fullPaceApproval) {
            return 1.0f;
        }

        // The minimum is read as a percentage and kept within 1..100, so a pace just above the
        // refusal line is never 0.
        float minimum = Math.clamp(config.minWorkPace, 1, 100) / 100.0f;
        // The span is a float and at least 1, which keeps the next division fractional and never
        // by zero.
        float span = Math.max(1, config.fullPaceApproval - config.workRefusalApproval);
        float along = (approval - config.workRefusalApproval) / span;
        // E.g. refusal 20, full 60, minimum 40: approval 40 gives along 0.5 and pace 0.4 + 0.6*0.5
        // = 0.7.
        return minimum + ((1.0f - minimum) * along);
    }

    /**
     * Whether a worker works during this tick at this {@code pace}.
     *
     * <p>Within every window of {@value #PACE_WINDOW} ticks a worker works for a share of ticks matching its pace.
     * {@code stagger} shifts the window per worker so a whole group does not idle in lockstep.
     */
    public static boolean worksNow(float pace, long now, int stagger) {
        if (pace >= 1.0f) {
            return true;
        }
        if (pace <= 0.0f) {
            return false;
        }
        // floorMod keeps the slot non-negative for any stagger; pace 0.7 works 14 of every 20
        // ticks, and a pace under 0.025 rounds to 0 ticks.
        return Math.floorMod(now + stagger, PACE_WINDOW) < Math.round(pace * PACE_WINDOW);
    }

    /** The pace as a percentage, for a panel showing why a worker is being slow. */
    public static int percent(float pace) {
        return Math.round(pace * 100.0f);
    }
}
