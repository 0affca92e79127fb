/*
 * Holds a settlement's per-job policies and its list of worker assignments as an immutable value,
 * and its codec can save and load both. Lookups fall back to each job's default policy, and each
 * with-method returns a new Labour instead of changing this one.
 */
package mc.mental.job;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_4844;

/**
 * A settlement's standing labour arrangement: what each job is allowed to employ, and who is doing
 * it. Both are part of the saved state.
 */
public record Labour(Map<JobType, JobPolicy> policies,
                     List<WorkerAssignment> assignments) {
    /** Who a job has hired, and when. */
    public record WorkerAssignment(UUID resident, JobType job, long assignedGameTime) {
        /**
         * The resident id is written with class_4844.field_25122. A missing assigned_game_time
         * reads back as 0.
         */
        public static final Codec<WorkerAssignment> CODEC = RecordCodecBuilder.create(i -> i.group(
                class_4844.field_25122.fieldOf("resident").forGetter(WorkerAssignment::resident),
                JobType.CODEC.fieldOf("job").forGetter(WorkerAssignment::job),
                Codec.LONG.optionalFieldOf("assigned_game_time", 0L)
                        .forGetter(WorkerAssignment::assignedGameTime)
        ).apply(i, WorkerAssignment::new));
    }

    /**
     * Both fields are optional, so missing data decodes as no policies and no assignments.
     */
    public static final Codec<Labour> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.unboundedMap(JobType.CODEC, JobPolicy.CODEC)
                    .optionalFieldOf("policies", Map.of()).forGetter(Labour::policies),
            WorkerAssignment.CODEC.listOf().optionalFieldOf("assignments", List.of())
                    .forGetter(Labour::assignments)
    ).apply(i, Labour::new));

    public static final Labour EMPTY = new Labour(Map.of(), List.of());

    public Labour {
        // The copies make the record immutable, and Map.copyOf and List.copyOf throw on null keys,
        // values or elements.
        policies = Map.copyOf(policies);
        assignments = List.copyOf(assignments);
    }

    /** The job's allowance, falling back to its built-in default for anything never toggled. */
    public JobPolicy policy(JobType job) {
        // FORESTER with no stored entry gives JobPolicy(1, 35), and so does an empty Labour.
        return policies.getOrDefault(job, job.defaultPolicy());
    }

    public List<WorkerAssignment> workersOf(JobType job) {
        // Keeps the list's order, which LabourPlanner relies on when it keeps incumbents up to a
        // cap.
        return assignments.stream().filter(a -> a.job() == job).toList();
    }

    public Optional<WorkerAssignment> assignmentOf(UUID resident) {
        // If a resident appears more than once, the earliest assignment is returned.
        return assignments.stream().filter(a -> a.resident().equals(resident)).findFirst();
    }

    public Labour withPolicy(JobType job, JobPolicy policy) {
        // Builds an EnumMap, adds the change, and lets the constructor copy it. An existing policy
        // for the job is replaced.
        Map<JobType, JobPolicy> updated = new EnumMap<>(JobType.class);
        updated.putAll(policies);
        updated.put(job, policy);
        return new Labour(updated, assignments);
    }

    public Labour withAssignments(List<WorkerAssignment> updated) {
        return new Labour(policies, updated);
    }
}
