package mc.mental.road;

import net.minecraft.class_1646;

/**
 * Accumulated travel statistics for villagers: ticks spent moving, ticks spent on
 * roads and horizontal distance covered.
 *
 * <p>Samples straight-line horizontal distance between consecutive ticks.
 */
public final class TransportStats {
    /** Anything further than this between samples is not counted as a step, nor is standing still. */
    private static final double MAX_STEP = 2.0;

    private long travelTicks;
    private long roadTicks;
    private double distance;

    /** Per-villager cursor: only samples taken on consecutive ticks are counted. */
    public static final class Walker {
        /**
         * No real tick is one after Long.MIN_VALUE, so a walker's first sample only records its
         * position.
         */
        private long lastTick = Long.MIN_VALUE;
        private double lastX;
        private double lastZ;
    }

    public void sample(Walker walker, class_1646 villager, long now) {
        double x = villager.method_23317();
        double z = villager.method_23321();
        // After a gap of skipped ticks the step is dropped rather than counted across the gap.
        if (walker.lastTick == now - 1) {
            double step = Math.hypot(x - walker.lastX, z - walker.lastZ);
            // Moves over MAX_STEP count neither time nor distance. For example, a 3-block jump
            // between ticks is ignored.
            if (step > 0.0 && step <= MAX_STEP) {
                travelTicks++;
                distance += step;
                if (RoadTier.underFeet(villager.method_37908()::method_8320, villager.method_24515()).isRoad()) {
                    roadTicks++;
                }
            }
        }
        // The cursor advances even after a rejected step, so the next tick measures from the new
        // position.
        walker.lastTick = now;
        walker.lastX = x;
        walker.lastZ = z;
    }

    public void reset() {
        travelTicks = 0;
        roadTicks = 0;
        distance = 0.0;
    }

    /** Counted travel time in seconds. */
    public int travelSeconds() {
        // 20 ticks per second, truncated. For example, 39 ticks gives 1 second.
        return (int) Math.min(Integer.MAX_VALUE, travelTicks / 20);
    }

    /** The share of that travel taken on road blocks. */
    public int roadPercent() {
        // For example, 30 road ticks out of 40 travel ticks gives 75.
        return travelTicks == 0 ? 0 : (int) Math.round(100.0 * roadTicks / travelTicks);
    }

    /** Average sampled ground speed. */
    public double blocksPerSecond() {
        // For example, 10 blocks over 40 ticks gives 5.0 blocks per second.
        return travelTicks == 0 ? 0.0 : distance * 20.0 / travelTicks;
    }
}
