package mc.mental.construction;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.Set;
import java.util.UUID;

import mc.mental.debug.ModLog;
import mc.mental.settlement.Settlement;
import mc.mental.settlement.SettlementManager;
import mc.mental.task.ReservationTable;

import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3218;

import org.jetbrains.annotations.Nullable;

/** Runtime half of a construction project: the scan cursor, blocks that could not be placed
 *  yet (setaside), and the retry cadence. Only the resume cursor is persisted, through the
 *  project; everything else is rebuilt by rescanning the blueprint against the world. */
public final class ConstructionWork {

    /**
     * Reservation keys are this prefix plus the cell index, so each blueprint cell has its own
     * reservation.
     */
    public static final String KEY_PREFIX = "construction:";

    /** World readings per claim() call — headroom for stretches of matching cells. */
    private static final int SCAN_BUDGET = 256;
    /** After a completed pass that left cells behind, wait before scanning again. */
    private static final int RETRY_PASS_TICKS = 100;
    /** Ticks a set-aside cell may stay unresolved before the site settles it itself. */
    private static final long STUBBORN_TICKS = 200;

    /** Next cell to inspect in the current pass; -1 while no pass is running. */
    private int scanCursor = -1;
    /** Cells that could not be placed in this pass (obstruction or failed placement). */
    private final Set<Integer> setaside = new HashSet<>();
    /** First-failed timestamp per stubborn cell. */
    private final Map<Integer, Long> stubbornSince = new HashMap<>();
    /** Obstructed cells the site has accepted as they stand. */
    private final Set<Integer> accepted = new HashSet<>();
    /** True when the current pass started at cell 0, so a clean pass proves every cell matches. */
    private boolean passStartedAtZero;
    /**
     * Reset at the end of every pass; any placement in a pass means that pass cannot prove
     * completion.
     */
    private int placedThisPass;
    private long retryAt;
    /**
     * Never reset, so it counts placements across all passes.
     */
    private int placementsTotal;

    public static String key(int cellIndex) {
        return KEY_PREFIX + cellIndex;
    }

    /** Scans on from the persisted resume point for the next blueprint cell that still needs
     *  work and reserves it. A pass that started at cell 0, set nothing aside, and placed
     *  nothing means every block matches, and the site is completed. Empty return means
     *  "no cell right now" (done, setaside, retry wait, budget spent, or reservation
     *  contention). */
    public OptionalInt claim(class_3218 level, SettlementManager manager, Settlement settlement,
            ConstructionProject project, ReservationTable reservations, UUID worker,
            long now, long ttlTicks) {
        // No scanning at all until the retry wait after a pass that left cells set aside has run
        // out.
        if (now < retryAt) {
            return OptionalInt.empty();
        }
        // A pass resumes from the project's persisted cursor. Only a pass that starts at 0 can end
        // in completion, because a resumed pass never rechecked the cells before its start.
        if (scanCursor < 0) {
            scanCursor = project.cursor();
            passStartedAtZero = scanCursor == 0;
        }
        // Kept so the cursor is only written back when it actually moved during this call.
        int startedAt = scanCursor;
        int size = project.structure().cellCount();
        int readings = 0;
        int cell = scanCursor;
        while (cell < size && readings < SCAN_BUDGET) {
            Optional<class_2680> content = project.worldState(cell);
            class_2338 worldPos = project.worldPos(cell);
            // Cells without content and the reserved anchor need no delivered block.
            boolean satisfied = content.isEmpty()
                    || (project.reservesAnchor() && worldPos.equals(project.placement().anchor()));
            if (!satisfied) {
                class_2680 present = level.method_8320(worldPos);
                // True when the cell is neither free nor holding the wanted block, the same test
                // restore() uses for a blocked slot.
                boolean mismatched = !present.method_45474() && !present.method_26215();
                // Checked first, so a cell that now matches drops its stubborn clock even if it
                // was set aside or accepted earlier.
                if (present.equals(content.get())) {
                    satisfied = true;
                    stubbornSince.remove(cell);
                } else if (mismatched && accepted.contains(cell)) {
                    satisfied = true; // accepted as it stands
                } else if (mismatched || setaside.contains(cell)) {
                    satisfied = true; // set aside for this pass
                    // Passing null for an obstruction makes settleStubborn accept what stands
                    // rather than overwrite it.
                    if (settleStubborn(level, project, cell, worldPos, mismatched ? null : content.get(), now)) {
                        setaside.remove(cell); // the cell is settled
                        if (!mismatched) {
                            placedThisPass++;
                            placementsTotal++;
                        }
                    } else {
                        setaside.add(cell); // retried in the next pass
                    }
                }
            }
            // The cursor only moves over an unbroken run of satisfied cells. A cell skipped for
            // another worker's reservation holds it, so the next call checks that cell again.
            if (satisfied) {
                if (cell == scanCursor) {
                    scanCursor++;
                }
            } else if (!reservations.isReservedByOther(key(cell), worker, now)) {
                reservations.tryReserve(key(cell), worker, now, ttlTicks);
                // Written before returning, so a restart resumes at or before the claimed cell.
                persistCursor(manager, settlement, startedAt);
                return OptionalInt.of(cell);
            }
            cell++;
            readings++;
        }
        persistCursor(manager, settlement, startedAt);
        // The pass ends only when the cursor and the scan both reached the end. A cursor held back
        // by a reserved cell keeps the pass open.
        if (scanCursor >= size && cell >= size) {
            // A pass that placed anything must be followed by a clean pass that starts at 0 before
            // the site counts as done.
            boolean complete = setaside.isEmpty() && passStartedAtZero && placedThisPass == 0;
            if (complete) {
                ConstructionSites.complete(level, manager, settlement);
                return OptionalInt.empty();
            }
            if (!setaside.isEmpty()) {
                // A pass that only placed blocks and set nothing aside rescans at once.
                retryAt = now + RETRY_PASS_TICKS;
            }
            // Clocks survive for cells still set aside, so a cell builds up its time across
            // passes. Example: it first fails at tick 1000, is still waiting at 1100, and is
            // settled at 1200 or later.
            stubbornSince.keySet().retainAll(setaside);
            setaside.clear();
            placedThisPass = 0;
            scanCursor = 0;
            passStartedAtZero = true;
            // Passing -1 always differs from the new cursor 0, so the reset is always persisted.
            persistCursor(manager, settlement, -1);
            return OptionalInt.empty();
        }
        return OptionalInt.empty(); // pass not finished yet; the next call continues
    }

    /** Settles a cell that cannot be reached: after {@link #STUBBORN_TICKS} in the way the site
     *  accepts what stands there, or places the desired block itself.
     *  {@code desired} is null for an obstruction — whatever stands may stand.
     *  @return whether the cell is now satisfied */
    private boolean settleStubborn(class_3218 level, ConstructionProject project, int cell,
            class_2338 worldPos, @Nullable class_2680 desired, long now) {
        // The first failure returns null here, which only starts the clock.
        Long firstFailed = stubbornSince.putIfAbsent(cell, now);
        if (firstFailed == null || now - firstFailed < STUBBORN_TICKS) {
            return false;
        }
        // Cleared before acting, so a failed placement below starts a fresh wait on the next
        // encounter.
        stubbornSince.remove(cell);
        if (desired == null) {
            accepted.add(cell);
            ModLog.CONSTRUCTION.info("Cell {} of {} stayed obstructed at {}; the site accepts it as it is",
                    cell, project.blueprint(), worldPos.method_23854());
            return true;
        }
        if (!level.method_8652(worldPos, desired, 3)) {
            return false;
        }
        ModLog.CONSTRUCTION.info("Cell {} of {} could not be reached at {}; the site placed it itself",
                cell, project.blueprint(), worldPos.method_23854());
        return true;
    }

    /** Acknowledges a successful placement and frees the reservation.
     *  @param cellIndex blueprint cell index just placed */
    public void placed(ReservationTable reservations, UUID worker, int cellIndex) {
        // Also makes the current pass unable to count as a completion proof.
        placedThisPass++;
        placementsTotal++;
        stubbornSince.remove(cellIndex);
        reservations.release(key(cellIndex), worker);
    }

    /** Sets a cell aside after a failed placement attempt and frees the reservation for this pass.
     *  @param cellIndex blueprint cell index that could not be placed */
    public void setAside(ReservationTable reservations, UUID worker, int cellIndex) {
        // The cell is skipped by later claims in this pass and, if still unmatched, starts a retry
        // wait at pass end and blocks completion.
        setaside.add(cellIndex);
        reservations.release(key(cellIndex), worker);
    }

    public boolean isRetryPending(long now) {
        return now < retryAt;
    }

    public int placementsTotal() {
        return placementsTotal;
    }

    /**
     * Only writes when the cursor differs from the given value, avoiding a project update on every
     * call.
     */
    private void persistCursor(SettlementManager manager, Settlement settlement, int previousCursor) {
        if (scanCursor != previousCursor) {
            int target = scanCursor;
            manager.updateTownHallProject(settlement.id(), p -> p.withCursor(target));
        }
    }
}
