package mc.mental.job;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import mc.mental.resident.ResidentRecord;

import net.minecraft.class_2338;

/**
 * Assigns residents to jobs from the settlement's demand.
 *
 * <p>Jobs are handled in priority order. Existing workers are kept first, up to each job's cap;
 * free adults then fill the remaining slots. Starving residents are only assigned to work that
 * feeds the settlement ({@link JobType#feedsSettlement()}).
 */
public final class LabourPlanner {
    private LabourPlanner() {}

    /**
     * @param demand per job, how many workers the settlement could use; the policy cap still governs
     * @param sites where a job's work happens; new hires closer to it are preferred
     * @param unsuitable residents that must not be assigned any job
     */
    public static List<Labour.WorkerAssignment> plan(Labour labour, Map<JobType, Integer> demand,
                                                     Map<JobType, class_2338> sites,
                                                     Collection<ResidentRecord> residents,
                                                     Set<UUID> unsuitable, Set<UUID> starving,
                                                     long gameTime) {
        // Keyed by entityId; a later record with the same id replaces an earlier one.
        Map<UUID, ResidentRecord> adults = new HashMap<>();
        residents.stream()
                .filter(ResidentRecord::isAdult)
                .filter(r -> !unsuitable.contains(r.entityId()))
                .forEach(r -> adults.put(r.entityId(), r));
        // Highest priority first, with ties broken by declaration order, so both passes serve jobs
        // in the same order.
        List<JobType> jobs = Arrays.stream(JobType.values())
                .sorted(Comparator.comparingInt((JobType j) -> -labour.policy(j).priority())
                        .thenComparing(Enum::ordinal))
                .toList();

        List<Labour.WorkerAssignment> result = new ArrayList<>();
        Set<UUID> assigned = new HashSet<>();
        Map<JobType, Integer> caps = new HashMap<>();

        // Pass 1 — incumbents: existing workers are kept up to each job's cap.
        for (JobType job : jobs) {
            // A job's cap is the policy cap limited by demand, which counts as 0 when negative.
            // For example, a cap of 4 with demand 2 gives 2. A job with no demand entry gets 0 and
            // keeps no workers.
            int cap = Math.min(labour.policy(job).maxWorkers(),
                    Math.max(0, demand.getOrDefault(job, 0)));
            caps.put(job, cap);
            int kept = 0;
            for (Labour.WorkerAssignment incumbent : labour.workersOf(job)) {
                if (kept >= cap) {
                    break; // workers beyond the cap are dropped
                }
                // Skipped incumbents do not use up a slot.
                if (!adults.containsKey(incumbent.resident()) || !mayWork(incumbent.resident(), job, starving)) {
                    continue; // no longer an eligible adult, or starving
                }
                // Fails if a higher-priority job already kept this resident, so nobody holds two
                // jobs.
                if (assigned.add(incumbent.resident())) {
                    result.add(incumbent);
                    kept++;
                }
            }
        }

        // Pass 2 — fill the remaining slots from free adults, highest-priority job first, preferring
        // hires nearest to the job's site.
        for (JobType job : jobs) {
            // Counts the incumbents kept in pass 1.
            int filled = (int) result.stream().filter(a -> a.job() == job).count();
            Optional<class_2338> site = Optional.ofNullable(sites.get(job));
            // Order is preference, then squared distance to the site if there is one, then
            // entityId.
            Comparator<ResidentRecord> order = Comparator.comparingInt(LabourPlanner::preference);
            if (site.isPresent()) {
                order = order.thenComparingDouble(r -> r.lastKnownPos().method_10262(site.get()));
            }
            order = order.thenComparing(ResidentRecord::entityId); // deterministic tie-break
            List<ResidentRecord> candidates = adults.values().stream()
                    .filter(r -> !assigned.contains(r.entityId()))
                    .filter(r -> mayWork(r.entityId(), job, starving))
                    .sorted(order)
                    .toList();
            for (ResidentRecord candidate : candidates) {
                // Uses the cap computed in pass 1.
                if (filled >= caps.get(job)) {
                    break;
                }
                assigned.add(candidate.entityId());
                result.add(new Labour.WorkerAssignment(candidate.entityId(), job, gameTime));
                filled++;
            }
        }
        // Incumbents keep their original assignedGameTime; only new hires get gameTime.
        return List.copyOf(result);
    }

    /** Starving residents may only take jobs that feed the settlement. */
    private static boolean mayWork(UUID resident, JobType job, Set<UUID> starving) {
        return job.feedsSettlement() || !starving.contains(resident);
    }

    /**
     * Sort key for new hires: villagers without a profession first, then nitwits, then villagers
     * with a profession.
     */
    private static int preference(ResidentRecord resident) {
        if (resident.profession().equals(ResidentRecord.NO_PROFESSION)) {
            return 0;
        }
        return resident.profession().equals(ResidentRecord.NITWIT) ? 1 : 2;
    }
}
