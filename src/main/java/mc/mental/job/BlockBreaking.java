package mc.mental.job;

import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3218;

/**
 * The mining model as pure functions: how long a block takes to break and
 * which crack stage to show along the way.
 */
public final class BlockBreaking {
    private BlockBreaking() {
    }

    /**
     * Ticks needed to break this block at the given speed multiplier. Hardness
     * is scaled by 100 when the block needs the correct tool for drops and by
     * 30 otherwise. Unbreakable blocks (negative hardness) take
     * {@link Integer#MAX_VALUE}; blocks without hardness take one tick.
     */
    public static int ticksToBreak(class_3218 level, class_2338 pos, class_2680 state, double speedMultiplier) {
        float hardness = state.method_26214(level, pos);
        if (hardness < 0.0F) {
            return Integer.MAX_VALUE;
        }
        if (hardness == 0.0F) {
            return 1;
        }
        // Worked example: speed 1.0 and hardness 1.5 give 1.0 / 1.5 / 100 ≈ 0.00667 blocks per
        // tick, so 150 ticks; with the divisor of 30 it is 45 ticks.
        double blocksPerTick = (speedMultiplier / hardness) / (state.method_29291() ? 100.0 : 30.0);
        return (int) Math.max(1, Math.ceil(1.0 / blocksPerTick));
    }

    /**
     * The crack stage a face should show after {@code ticksDone} of
     * {@code ticksNeeded} — 0 (barely touched) through 9 (about to open).
     */
    public static int crackStage(int ticksDone, int ticksNeeded) {
        // The stage is truncated, not rounded: 45 of 150 ticks gives stage 3. A ticksNeeded of
        // zero is treated as 1, so there is no division by zero.
        return Math.min(9, (int) (10.0 * ticksDone / Math.max(1, ticksNeeded)));
    }
}
