package mc.mental.job;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import mc.mental.farming.Fields;
import mc.mental.road.TransportStats;

import net.minecraft.class_2338;

/**
 * The runtime state of one hired worker, never saved. The job bodies read and write its fields
 * directly; {@link #enter} is called every tick, so {@link #stateSince} only moves when the state does.
 */
public final class WorkerController {

    public enum State {
        IDLE,
        TRAVELING,
        WORKING,
        SLEEPING,
        UNAVAILABLE
    }

    enum Phase {
        NONE,
        FELL,
        FARM,
        COLLECT,
        DELIVER,
        RETURN
    }

    public final UUID resident;
    public final JobType job;
    /** Fixed per-resident offset, so workers do not claim and plan on the same ticks. */
    final int stagger;

    State state = State.IDLE;
    long stateSince;
    Phase phase = Phase.NONE;
    class_2338 target;
    String taskKey;
    UUID taskBuilding;
    /** The construction cell being built, or -1. */
    int claimedCell = -1;
    class_2338 standPos;
    long waitUntil;
    long unavailableSince = -1;
    class_2338 breakingPos;
    int breakingTicks;
    /** The material slot being fetched, or -1. */
    int supplySlot = -1;
    int supplyAmount;
    BuilderSupplyJob.Result lastSupply = BuilderSupplyJob.Result.IDLE;
    Fields.Task fieldTask;
    final TransportStats.Walker walker = new TransportStats.Walker();
    int consecutiveFailures;
    int completedTasks;
    String lastFailure;
    long lastWorkTick;
    UUID combatTarget;
    long nextAttackTick;
    long gearWaitUntil;
    int patrolIndex;
    /** The position the walk target was last set to, see {@link WorkerSteering#steer}. */
    class_2338 steeredTo;
    /** Storage positions to skip, with the tick the avoidance ends. */
    private final Map<class_2338, Long> avoided = new HashMap<>();

    WorkerController(UUID resident, JobType job) {
        this.resident = resident;
        this.job = job;
        this.stagger = Math.floorMod(resident.hashCode(), 1024);
    }

    public State state() {
        return state;
    }

    /** Switches to {@code next}; repeating the current state keeps {@link #stateSince}. */
    void enter(State next, long now) {
        if (next != state) {
            state = next;
            stateSince = now;
        }
    }

    /** Records a failure; three in a row mark the resident unsuitable for a while (see {@link Workers}). */
    void fail(String reason) {
        lastFailure = reason;
        consecutiveFailures++;
    }

    void avoid(class_2338 pos, long until) {
        avoided.put(pos.method_10062(), until);
    }

    boolean isAvoided(class_2338 pos, long now) {
        return avoided.getOrDefault(pos, Long.MIN_VALUE) > now;
    }

    void stopAvoiding() {
        avoided.clear();
    }
}
