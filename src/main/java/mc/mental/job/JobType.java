package mc.mental.job;

import com.mojang.serialization.Codec;

import net.minecraft.class_3542;

/**
 * The labour a resident can work in a settlement.
 */
public enum JobType implements class_3542 {
    /**
     * The arguments are serialized name, default worker cap and default priority. The name is what
     * CODEC and translation keys use, so changing it breaks saved jobs.
     */
    BUILDER("builder", 1, 100),
    LUMBERJACK("lumberjack", 1, 50),
    /** Walks logging zones, planting saplings and gathering dropped ones. */
    FORESTER("forester", 1, 35),
    FARMER("farmer", 1, 45),
    MARKET_WORKER("market_worker", 1, 42),
    WAREHOUSE_WORKER("warehouse_worker", 1, 40),
    SOLDIER("soldier", 4, 60);

    /**
     * Encodes and decodes by serialized name, not by ordinal.
     */
    public static final Codec<JobType> CODEC = class_3542.method_28140(JobType::values);

    private final String serializedName;
    private final int defaultMaxWorkers;
    private final int defaultPriority;

    JobType(String serializedName, int defaultMaxWorkers, int defaultPriority) {
        this.serializedName = serializedName;
        this.defaultMaxWorkers = defaultMaxWorkers;
        this.defaultPriority = defaultPriority;
    }

    /**
     * Jobs that feed the settlement; starving residents may still be assigned to these.
     */
    public boolean feedsSettlement() {
        return this == FARMER || this == MARKET_WORKER || this == WAREHOUSE_WORKER;
    }

    /** The allowance a fresh settlement starts this job with. */
    public JobPolicy defaultPolicy() {
        return new JobPolicy(defaultMaxWorkers, defaultPriority);
    }

    /** Translation key for the job's name. */
    public String translationKey() {
        // For example "job.village-master.forester".
        return "job.village-master." + serializedName;
    }

    @Override
    public String method_15434() {
        return serializedName;
    }
}
