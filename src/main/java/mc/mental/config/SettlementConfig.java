package mc.mental.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import mc.mental.debug.ModLog;
import mc.mental.settlement.SettlementRegistry;
import mc.mental.territory.TerritoryCircle;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2960;

/** Gson-backed config store at {@code config/village-master.json}. */
public final class SettlementConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String FILE_NAME = "village-master.json";
    /**
     * Volatile so a load on one thread is seen by readers on others. apply replaces the whole
     * instance instead of editing fields, so a reference from get() keeps one consistent set of
     * values.
     */
    private static volatile SettlementConfig current = new SettlementConfig();

    public int initialSettlementRadius = 150;
    public int minSettlementRadius = 16;
    public int maxSettlementRadius = 512;
    public boolean verboseLogging = false;
    public int maxPlacementDistance = 48;
    public List<String> foundingDimensions = new ArrayList<>(List.of("minecraft:overworld"));
    public boolean consumeCharter = true;
    public int constructionTicksPerBlock = 20;
    /** Multiplier on worker block-breaking speed. */
    public double workerBreakSpeedMultiplier = 1.0;
    /** Maximum number of items a builder carries at once. */
    public int builderCarryLimit = 64;

    /** Ticks a farmer spends working a tile. */
    public int farmWorkTicks = 20;
    /** Whether households consume food. */
    public boolean householdFoodEnabled = true;
    /** Food an adult consumes per in-game day. */
    public int foodPerAdultPerDay = 2;
    /** Food a child consumes per in-game day. */
    public int foodPerChildPerDay = 1;
    /** Nutrition restored per unit of grain. */
    public int grainNutrition = 2;
    /** Days without food before a household counts as starving. */
    public int starvingAfterDays = 3;
    /** Whether starving households stop working. */
    public boolean starvationStopsWork = true;
    /** Days of food stock a market keeps. */
    public int marketStockDays = 2;
    /** Days of food stock kept in pantries. */
    public int pantryDays = 2;
    /** Whether approval scales work pace. */
    public boolean approvalAffectsWork = true;
    /** Households below this approval refuse to work. */
    public int workRefusalApproval = 5;
    /** From this approval up, a household works at full pace. */
    public int fullPaceApproval = 60;
    /** Lowest work pace, in percent. */
    public int minWorkPace = 35;
    /** Ticks a soldier spends per training round. */
    public int soldierTrainingTicks = 40;
    /** Nutrition a soldier spends on training. */
    public int soldierTrainingNutrition = 3;
    /** Whether new villagers immigrate into settlements. */
    public boolean immigrationEnabled = true;

    /** Radius (blocks) around any player with full per-villager simulation. */
    public int lodFullDistance = 96;
    /** Villagers out of range only tick every Nth time. */
    public int lodReducedIdleFactor = 4;
    /** Enables abstract settlement simulation. */
    public boolean abstractSimulationEnabled = true;
    /** Wheat one farm cell yields per abstract day. */
    public double abstractWheatPerCellPerDay = 0.5;
    /** Minimum number of logs a tree needs before it is felled. */
    public int minTreeLogsToFell = 4;
    /** Spacing between replanted saplings. */
    public int saplingSpacing = 3;
    /** Radius within which trees are not felled. */
    public int protectedTreeRadius = 3;
    /** Cap on items owed from abstract simulation. */
    public int abstractMaxOwedItems = 4096;

    /** Immigration interval and conditions. */
    public long immigrationIntervalTicks = 12000L;
    public int immigrationMinApproval = 50;
    public int immigrationMinFoodDays = 2;

    /** Whether villagers prefer roads when pathing. */
    public boolean roadPreference = true;
    /** Extra path cost for leaving roads. */
    public float offRoadPathCost = 1.0f;
    /** Extra path cost for walking over fields. */
    public float fieldPathCost = 2.0f;
    /** Walking speed bonus on dirt paths. */
    public double dirtPathSpeedBonus = 0.15;
    /** ...gravel roads. */
    public double gravelRoadSpeedBonus = 0.25;
    /** ...paved roads. */
    public double pavedRoadSpeedBonus = 0.35;

    /** Search radius for builders. */
    public int builderSearchRadius = 64;

    /**
     * Returns the instance from the last apply. A later load replaces it, so a held reference
     * keeps the old values.
     */
    public static SettlementConfig get() {
        return current;
    }

    /**
     * Entries are parsed on every call. An entry that method_12829 turns into null never equals
     * the dimension, so it allows nothing.
     */
    public boolean allowsFoundingIn(class_2960 dimension) {
        return foundingDimensions.stream().map(class_2960::method_12829)
                .anyMatch(dimension::equals);
    }

    public SettlementRegistry.Rules rules() {
        return new SettlementRegistry.Rules(minSettlementRadius, maxSettlementRadius);
    }

    /** Parse the config file (creating it with defaults when absent), migrate, sanitize, and write it back. */
    public static void load() {
        Path path = FabricLoader.getInstance().getConfigDir().resolve(FILE_NAME);
        SettlementConfig config = new SettlementConfig();

        if (Files.exists(path)) {
            try (Reader reader = Files.newBufferedReader(path)) {
                // Fields missing from the file keep their initializer values, because Gson builds
                // the object through the no-arg constructor.
                SettlementConfig parsed = GSON.fromJson(reader, SettlementConfig.class);
                // Gson returns null for an empty file, and the defaults are kept.
                if (parsed != null) {
                    config = parsed;
                }
            } catch (IOException | JsonParseException e) {
                // A read or parse failure applies plain defaults and returns before the write, so
                // the broken file stays on disk for the user to repair.
                ModLog.SETTLEMENT.error("Could not read {}; using defaults and leaving the file untouched", path, e);
                apply(config);
                return;
            }
        }

        // migrate runs before sanitize so it sees the values as written. The rewrite afterwards
        // adds new fields with their defaults and stamps configVersion.
        config.migrate();
        config.sanitize();

        try {
            Files.createDirectories(path.getParent());
            try (Writer writer = Files.newBufferedWriter(path)) {
                GSON.toJson(config, writer);
            }
        } catch (IOException e) {
            // A failed write is only logged; the parsed, sanitized values still take effect.
            ModLog.SETTLEMENT.warn("Could not write {}", path, e);
        }

        apply(config);
    }

    private static void apply(SettlementConfig config) {
        current = config;
        // Runs on every apply, including the fallback after a read failure.
        ModLog.setVerbose(config.verboseLogging);
    }

    /** One-step bumps for values shipped under older defaults, gated so the step runs once per file. */
    public static final int CURRENT_VERSION = 1;
    /**
     * Older files lack this field, so it stays 0 and migrate treats the file as version 0.
     */
    public int configVersion;

    void migrate() {
        // Files already at or above the current version are only stamped. A higher number is
        // lowered to CURRENT_VERSION on the next write.
        if (configVersion >= CURRENT_VERSION) {
            configVersion = CURRENT_VERSION;
            return;
        }
        // v0 -> v1: food costs were halved; files still on the old defaults adopt the new ones.
        if (foodPerAdultPerDay == 4) {
            // Only the exact old default is rewritten; a custom value such as 3 or 6 is kept.
            // Out-of-range values are left for sanitize, which runs after this.
            foodPerAdultPerDay = 2;
            ModLog.SETTLEMENT.info("Config: halved foodPerAdultPerDay to 2 (was the old default of 4)");
        }
        if (foodPerChildPerDay == 2) {
            foodPerChildPerDay = 1;
            ModLog.SETTLEMENT.info("Config: halved foodPerChildPerDay to 1 (was the old default of 2)");
        }
        configVersion = CURRENT_VERSION;
    }

    /**
     * Order matters. The radius bounds are settled before initialSettlementRadius is clamped into
     * them at the end. workRefusalApproval is clamped before fullPaceApproval, which depends on
     * it.
     */
    void sanitize() {
        if (minSettlementRadius < 1) {
            ModLog.SETTLEMENT.warn("minSettlementRadius {} is invalid; using 1", minSettlementRadius);
            minSettlementRadius = 1;
        }
        if (maxSettlementRadius > TerritoryCircle.MAX_RADIUS) {
            ModLog.SETTLEMENT.warn("maxSettlementRadius {} exceeds hard limit; using {}",
                    maxSettlementRadius, TerritoryCircle.MAX_RADIUS);
            maxSettlementRadius = TerritoryCircle.MAX_RADIUS;
        }
        // Capping min here as well means the raise of max to min below can never push max past
        // MAX_RADIUS.
        if (minSettlementRadius > TerritoryCircle.MAX_RADIUS) {
            minSettlementRadius = TerritoryCircle.MAX_RADIUS;
        }
        if (maxSettlementRadius < minSettlementRadius) {
            ModLog.SETTLEMENT.warn("maxSettlementRadius {} < minSettlementRadius {}; raising it",
                    maxSettlementRadius, minSettlementRadius);
            maxSettlementRadius = minSettlementRadius;
        }
        if (maxPlacementDistance < 4 || maxPlacementDistance > 256) {
            int fixed = Math.clamp(maxPlacementDistance, 4, 256);
            ModLog.SETTLEMENT.warn("maxPlacementDistance {} is outside [4, 256]; using {}", maxPlacementDistance, fixed);
            maxPlacementDistance = fixed;
        }
        if (constructionTicksPerBlock < 1) {
            ModLog.SETTLEMENT.warn("constructionTicksPerBlock {} is invalid; using 1", constructionTicksPerBlock);
            constructionTicksPerBlock = 1;
        }
        builderSearchRadius = Math.clamp(builderSearchRadius, 8, 256);
        // The comparisons are negated so that NaN fails both tests and is replaced by 1.0.
        if (!(workerBreakSpeedMultiplier >= 0.1) || !(workerBreakSpeedMultiplier <= 100.0)) {
            ModLog.SETTLEMENT.warn("workerBreakSpeedMultiplier {} is outside [0.1, 100]; using 1.0",
                    workerBreakSpeedMultiplier);
            workerBreakSpeedMultiplier = 1.0;
        }
        offRoadPathCost = Math.clamp(offRoadPathCost, 0.0f, 4.0f);
        builderCarryLimit = Math.clamp(builderCarryLimit, 1, 512);
        farmWorkTicks = Math.clamp(farmWorkTicks, 0, 200);
        foodPerAdultPerDay = Math.clamp(foodPerAdultPerDay, 0, 100);
        foodPerChildPerDay = Math.clamp(foodPerChildPerDay, 0, 100);
        grainNutrition = Math.clamp(grainNutrition, 0, 20);
        starvingAfterDays = Math.clamp(starvingAfterDays, 1, 100);
        marketStockDays = Math.clamp(marketStockDays, 1, 30);
        pantryDays = Math.clamp(pantryDays, 1, 14);
        workRefusalApproval = Math.clamp(workRefusalApproval, 0, 100);
        // Keeps full pace above the refusal threshold where it can. Refusal 70 with full pace 60
        // gives 71. Refusal 100 leaves both at 100.
        fullPaceApproval = Math.clamp(fullPaceApproval, Math.min(workRefusalApproval + 1, 100), 100);
        minWorkPace = Math.clamp(minWorkPace, 1, 100);
        soldierTrainingTicks = Math.clamp(soldierTrainingTicks, 1, 1200);
        soldierTrainingNutrition = Math.clamp(soldierTrainingNutrition, 0, 100);
        // Uses the long overload; the range is 1200 to 720000 ticks.
        immigrationIntervalTicks = Math.clamp(immigrationIntervalTicks, 1200L, 720000L);
        immigrationMinApproval = Math.clamp(immigrationMinApproval, 0, 100);
        immigrationMinFoodDays = Math.clamp(immigrationMinFoodDays, 0, 60);
        lodFullDistance = Math.clamp(lodFullDistance, 16, 512);
        lodReducedIdleFactor = Math.clamp(lodReducedIdleFactor, 1, 20);
        abstractWheatPerCellPerDay = Math.clamp(abstractWheatPerCellPerDay, 0.0, 10.0);
        abstractMaxOwedItems = Math.clamp(abstractMaxOwedItems, 0, 1_000_000);
        minTreeLogsToFell = Math.clamp(minTreeLogsToFell, 1, 64);
        saplingSpacing = Math.clamp(saplingSpacing, 0, 8);
        protectedTreeRadius = Math.clamp(protectedTreeRadius, 0, 32);
        fieldPathCost = Math.clamp(fieldPathCost, 0.0f, 8.0f);
        dirtPathSpeedBonus = Math.clamp(dirtPathSpeedBonus, 0.0, 1.0);
        gravelRoadSpeedBonus = Math.clamp(gravelRoadSpeedBonus, 0.0, 1.0);
        pavedRoadSpeedBonus = Math.clamp(pavedRoadSpeedBonus, 0.0, 1.0);

        // A JSON null for the list leaves it null. It becomes an empty list, and then founding is
        // allowed in no dimension.
        if (foundingDimensions == null) {
            foundingDimensions = new ArrayList<>();
        }
        // Gson reads List fields into an ArrayList, so removeIf can edit the list in place.
        foundingDimensions.removeIf(d -> {
            boolean invalid = d == null || class_2960.method_12829(d) == null;
            if (invalid) {
                ModLog.SETTLEMENT.warn("Ignoring invalid dimension id in foundingDimensions: {}", d);
            }
            return invalid;
        });

        // Runs last, so it clamps against the corrected bounds. With the default of 150 and a max
        // of 100, it uses 100.
        int clamped = Math.clamp(initialSettlementRadius, minSettlementRadius, maxSettlementRadius);
        if (clamped != initialSettlementRadius) {
            ModLog.SETTLEMENT.warn("initialSettlementRadius {} is outside [{}, {}]; using {}",
                    initialSettlementRadius, minSettlementRadius, maxSettlementRadius, clamped);
            initialSettlementRadius = clamped;
        }
    }
}
