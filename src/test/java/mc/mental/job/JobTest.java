/*
 * Unit tests for LabourPlanner.plan, which turns job policies, demand, work sites and residents
 * into a list of WorkerAssignment records, and for BlockBreaking's tick and crack-stage
 * arithmetic. Residents come from a helper that varies only id, profession, child flag and x
 * position. The plan helper passes tick 9, so each fresh assignment carries 9 while a kept one
 * keeps its old tick.
 */
package mc.mental.job;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import mc.mental.job.Labour.WorkerAssignment;
import mc.mental.resident.ResidentRecord;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2960;

import org.junit.jupiter.api.Test;

class JobTest {
    private static final UUID U1 = new UUID(0, 1);
    private static final UUID U2 = new UUID(0, 2);
    private static final UUID U3 = new UUID(0, 3);
    private static final UUID U4 = new UUID(0, 4);

    private static ResidentRecord resident(UUID id, String profession, boolean child, int x) {
        // Everyone stands on the x axis at y 64, so x alone is the distance to a site at the
        // origin.
        return new ResidentRecord(id, class_2960.method_60656(profession), 1, child,
                Optional.empty(), Optional.empty(), new class_2338(x, 64, 0), 0L);
    }

    private static List<WorkerAssignment> plan(Labour labour, Map<JobType, Integer> demand,
                                               Map<JobType, class_2338> sites, List<ResidentRecord> residents,
                                               Set<UUID> unsuitable, Set<UUID> starving) {
        return LabourPlanner.plan(labour, demand, sites, residents, unsuitable, starving, 9L);
    }

    private static List<ResidentRecord> threeIdle() {
        return List.of(resident(U1, "none", false, 0), resident(U2, "none", false, 0), resident(U3, "none", false, 0));
    }

    @Test
    void higherPriorityJobsAreStaffedFirstUpToTheirCap() {
        Labour labour = Labour.EMPTY.withPolicy(JobType.FARMER, new JobPolicy(2, 200));
        Map<JobType, Integer> demand = Map.of(JobType.FARMER, 5, JobType.BUILDER, 5, JobType.SOLDIER, 5);
        // Demand is 5 everywhere, but farming stops at its cap of 2 with U3 still free; U3 goes to
        // building, and soldiering gets nobody because only three residents exist.
        assertEquals(List.of(new WorkerAssignment(U1, JobType.FARMER, 9), new WorkerAssignment(U2, JobType.FARMER, 9),
                        new WorkerAssignment(U3, JobType.BUILDER, 9)),
                plan(labour, demand, Map.of(), threeIdle(), Set.of(), Set.of()));
    }

    @Test
    void incumbentsAreKeptUpToTheCapAndTheRestReassigned() {
        Labour labour = Labour.EMPTY.withAssignments(List.of(
                new WorkerAssignment(U3, JobType.BUILDER, 1), new WorkerAssignment(U1, JobType.BUILDER, 2)));
        Map<JobType, Integer> demand = Map.of(JobType.BUILDER, 1, JobType.LUMBERJACK, 1);
        // Builder demand of 1 keeps only U3, listed first and stamped at tick 1, with its original
        // stamp; U1 loses the builder slot and is rehired as a lumberjack at tick 9, while U2
        // stays idle.
        assertEquals(List.of(new WorkerAssignment(U3, JobType.BUILDER, 1), new WorkerAssignment(U1, JobType.LUMBERJACK, 9)),
                plan(labour, demand, Map.of(), threeIdle(), Set.of(), Set.of()));
    }

    @Test
    void newHiresPreferTheUnemployedThenNitwitsThenNearestToSite() {
        Labour labour = Labour.EMPTY.withPolicy(JobType.LUMBERJACK, new JobPolicy(4, 0));
        List<ResidentRecord> residents = List.of(resident(U1, "farmer", false, 0), resident(U2, "nitwit", false, 0),
                resident(U3, "none", false, 100), resident(U4, "none", false, 5));
        List<WorkerAssignment> plan = plan(labour, Map.of(JobType.LUMBERJACK, 4),
                Map.of(JobType.LUMBERJACK, new class_2338(0, 64, 0)), residents, Set.of(), Set.of());
        // U4 and U3 have profession none, so they come first, U4 at x 5 before U3 at x 100; then
        // the nitwit U2, and last U1, who already farms.
        assertEquals(List.of(U4, U3, U2, U1), plan.stream().map(WorkerAssignment::resident).toList());
    }

    @Test
    void starvingWorkOnlyToFeedAndChildrenOrUnsuitableNotAtAll() {
        Labour labour = Labour.EMPTY.withAssignments(List.of(new WorkerAssignment(U1, JobType.BUILDER, 1)));
        List<ResidentRecord> residents = List.of(resident(U1, "none", false, 0), resident(U2, "none", true, 0),
                resident(U3, "none", false, 0));
        // U1 is starving, so its builder job is dropped and it takes only the farmer slot; U2, a
        // child, and U3, marked unsuitable, get nothing, leaving builder demand unfilled.
        assertEquals(List.of(new WorkerAssignment(U1, JobType.FARMER, 9)),
                plan(labour, Map.of(JobType.BUILDER, 1, JobType.FARMER, 1), Map.of(), residents,
                        Set.of(U3), Set.of(U1)));
    }

    @Test
    void breakingTimeScalesHardnessByToolNeedOverSpeed() {
        class_2338 pos = new class_2338(0, 64, 0);
        // The world argument is null, so these cases are answered from the state and speed alone;
        // the first block yields Integer.MAX_VALUE and the second a single tick.
        assertEquals(Integer.MAX_VALUE, BlockBreaking.ticksToBreak(null, pos, class_2246.field_9987.method_9564(), 1.0));
        assertEquals(1, BlockBreaking.ticksToBreak(null, pos, class_2246.field_10336.method_9564(), 1.0));
        // Stone (1.5, needs a pickaxe): 1.5 * 100 / 2; dirt (0.5, no tool): 0.5 * 30 / 1.
        assertEquals(75, BlockBreaking.ticksToBreak(null, pos, class_2246.field_10340.method_9564(), 2.0));
        assertEquals(15, BlockBreaking.ticksToBreak(null, pos, class_2246.field_10566.method_9564(), 1.0));
    }

    @Test
    void crackStageRisesWithProgressAndStopsAtNine() {
        assertEquals(0, BlockBreaking.crackStage(0, 40));
        // The expected stages fit progress times 10 over total, rounded down and held at 9: 20 of
        // 40 gives 5, 39 of 40 gives 9.75 and so 9, and 80 of 40 would give 20 but stays 9.
        assertEquals(5, BlockBreaking.crackStage(20, 40));
        assertEquals(9, BlockBreaking.crackStage(39, 40));
        assertEquals(9, BlockBreaking.crackStage(80, 40));
    }
}
