package mc.mental.debug;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Categorized loggers behind a single {@code verbose} switch.
 *
 * <p>Per-tick and per-step messages go through {@link #debug}, which is a no-op until debug mode
 * is switched on — logging must never become the tick bottleneck.
 */
public enum ModLog {
    SETTLEMENT("settlement"),
    TERRITORY("territory"),
    CONSTRUCTION("construction"),
    TASK("task"),
    PATHFINDING("pathfinding"),
    STORAGE("storage"),
    SIMULATION("simulation"),
    QUEST("quest");

    /**
     * Volatile, so a toggle made on another thread is seen by the tick thread.
     */
    private static volatile boolean verbose;

    private final Logger logger;

    ModLog(String category) {
        this.logger = LoggerFactory.getLogger("village-master/" + category);
    }

    public static void setVerbose(boolean enabled) {
        verbose = enabled;
    }

    public static boolean isVerbose() {
        return verbose;
    }

    /** Per-tick / per-step detail: emitted only while verbose mode is on. */
    public void debug(String message, Object... args) {
        // Callers still build the argument array; only formatting and output are skipped.
        if (verbose) {
            // Emitted at info level with a prefix, so it appears without changing logger
            // configuration.
            logger.info("[debug] " + message, args);
        }
    }

    public void info(String message, Object... args) {
        logger.info(message, args);
    }

    public void warn(String message, Object... args) {
        logger.warn(message, args);
    }

    public void error(String message, Object... args) {
        logger.error(message, args);
    }
}
