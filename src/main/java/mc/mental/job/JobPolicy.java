package mc.mental.job;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/**
 * How much labour a {@link JobType} is allowed per settlement: {@code max_workers} is the hard cap
 * (0 disables the job outright), and {@code priority} orders competing jobs — higher-priority jobs
 * are staffed first when residents run short.
 */
public record JobPolicy(int maxWorkers, int priority) {
    /** Hard ceiling on workers per job. */
    public static final int MAX_WORKERS = 16;

    /**
     * When decoding, max_workers must lie in 0..16; priority is optional and defaults to 0.
     */
    public static final Codec<JobPolicy> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.intRange(0, MAX_WORKERS).fieldOf("max_workers").forGetter(JobPolicy::maxWorkers),
            Codec.INT.optionalFieldOf("priority", 0).forGetter(JobPolicy::priority)
    ).apply(i, JobPolicy::new));

    /**
     * Values from code are clamped rather than rejected: withMaxWorkers(20) gives 16 and -1 gives
     * 0.
     */
    public JobPolicy {
        maxWorkers = Math.clamp(maxWorkers, 0, MAX_WORKERS);
    }

    public JobPolicy withMaxWorkers(int max) {
        return new JobPolicy(max, priority);
    }
}
