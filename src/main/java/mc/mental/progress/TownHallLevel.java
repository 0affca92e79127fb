package mc.mental.progress;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import mc.mental.building.BuildingType;
import mc.mental.settlement.Settlement;

import net.minecraft.class_1792;
import net.minecraft.class_1802;
import net.minecraft.class_2561;

/** Upgrade levels of the Town Hall. Each step costs materials (paid from the warehouses) plus
 * population and building counts - including **trained soldiers** at level 3 - and unlocks
 * territory growth, worker efficiency and soldiers.
 *
 * <p>This class is content data and level gating. */
public final class TownHallLevel {

    public static final int MIN_LEVEL = 1;
    public static final int MAX_LEVEL = 3;

    /** The level at which the village fields soldiers. */
    public static final int MILITARY_LEVEL = 2;

    /** One cost line for the gathering UI. */
    public record Requirement(String translationKey, int required, int have) {

        public boolean met() {
            return have >= required;
        }

        public class_2561 describe() {
            return class_2561.method_43469(translationKey, have, required);
        }
    }

    /** One upgrade step. */
    public record Step(
            int level,
            String nameKey,
            int population,
            int residences,
            int warehouses,
            int markets,
            int trainedSoldiers,
            Map<class_1792, Integer> materials
    ) {}

    private static final String KEY = "progress.village-master.";

    /**
     * Steps are keyed by the level they lead to. There is none for MIN_LEVEL, which is where a
     * village starts, and none past MAX_LEVEL, which leaves next() empty there.
     */
    private static final List<Step> STEPS = List.of(
            new Step(2, KEY + "level.2", 6, 2, 1, 0, 0, materials(
                    class_1802.field_8118, 64,
                    class_1802.field_20412, 64,
                    class_1802.field_8620, 8)),
            new Step(3, KEY + "level.3", 14, 5, 2, 1, 3, materials(
                    class_1802.field_20395, 128,
                    class_1802.field_8620, 24,
                    class_1802.field_8695, 8))
    );

    private TownHallLevel() {
    }

    /** The next upgrade step, or empty at the highest level. */
    public static Optional<Step> next(final int level) {
        // Any level without a step above it gives empty, including out-of-range values such as 0
        // or 3.
        return STEPS.stream().filter(step -> step.level() == level + 1).findFirst();
    }

    /** The display-name key for a level. */
    public static String nameKey(final int level) {
        // Out-of-range levels are clamped, so 0 reads as "level.1" and 7 as "level.3".
        return KEY + "level." + Math.clamp(level, MIN_LEVEL, MAX_LEVEL);
    }

    public static boolean hasMilitary(final Settlement settlement) {
        return settlement.level() >= MILITARY_LEVEL;
    }

    /** Territory growth on reaching a level, as a percentage of the current radius. */
    public static int territoryBonusPercent(final int level) {
        // The percentage applies to the radius held when the level is reached, not to the starting
        // radius. For example, 40 becomes 50 at level 2, then 50 becomes 80 at level 3.
        return switch (Math.clamp(level, MIN_LEVEL, MAX_LEVEL)) {
            case 2 -> 25;
            case 3 -> 60;
            default -> 0;
        };
    }

    /** Productivity bonus of the village's workers at a level, as a percentage. */
    public static int workerSpeedBonusPercent(final int level) {
        return switch (Math.clamp(level, MIN_LEVEL, MAX_LEVEL)) {
            case 2 -> 8;
            case 3 -> 16;
            default -> 0;
        };
    }

    /** What a freshly reached level unlocks. */
    public static List<class_2561> unlocks(final int level) {
        List<class_2561> unlocks = new ArrayList<>();
        // The military line appears only at exactly MILITARY_LEVEL. The lines below appear at
        // every level where their value is positive.
        if (level == MILITARY_LEVEL) {
            unlocks.add(class_2561.method_43471(KEY + "unlock.military"));
        }

        if (maxSoldiers(level) > 0) {
            unlocks.add(class_2561.method_43469(KEY + "unlock.soldiers", maxSoldiers(level)));
        }

        if (territoryBonusPercent(level) > 0) {
            unlocks.add(class_2561.method_43469(KEY + "unlock.territory", territoryBonusPercent(level)));
        }

        if (workerSpeedBonusPercent(level) > 0) {
            unlocks.add(class_2561.method_43469(KEY + "unlock.workers", workerSpeedBonusPercent(level)));
        }

        return List.copyOf(unlocks);
    }

    /** Trained soldiers the Town Hall can keep at a level. */
    public static int maxSoldiers(final int level) {
        return switch (Math.clamp(level, MIN_LEVEL, MAX_LEVEL)) {
            case 2 -> 4;
            case 3 -> 8;
            default -> 0;
        };
    }

    /** The full cost picture for the UI, non-material line items included. */
    public static List<Requirement> requirements(final Settlement settlement, final Step step) {
        List<Requirement> requirements = new ArrayList<>();
        // Population, residences and warehouses are always listed, even when a step asks for zero.
        // Markets and trained soldiers are listed only when required, so level 2 shows three lines
        // and level 3 shows five.
        requirements.add(new Requirement(KEY + "requirement.population", step.population(),
                settlement.stats().population()));

        requirements.add(new Requirement(KEY + "requirement.residences", step.residences(),
                count(settlement, BuildingType.RESIDENCE)));

        requirements.add(new Requirement(KEY + "requirement.warehouses", step.warehouses(),
                count(settlement, BuildingType.WAREHOUSE)));

        if (step.markets() > 0) {
            requirements.add(new Requirement(KEY + "requirement.markets", step.markets(),
                    count(settlement, BuildingType.MARKET)));
        }

        if (step.trainedSoldiers() > 0) {
            requirements.add(new Requirement(KEY + "requirement.trained", step.trainedSoldiers(),
                    settlement.military().trainedCount()));
        }

        return requirements;
    }

    private static int count(final Settlement settlement, final BuildingType type) {
        // Counts every recorded building of the type, whether or not its chunks are loaded.
        return (int) settlement.buildings().values().stream().filter(building -> building.type() == type).count();
    }

    /**
     * Arguments alternate item and count, and an odd length throws on the missing count. A
     * repeated item keeps its first position but takes the later count. Insertion order is the
     * order upgrade() checks and takes materials.
     */
    private static Map<class_1792, Integer> materials(final Object... pairs) {
        Map<class_1792, Integer> materials = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            materials.put((class_1792) pairs[i], (Integer) pairs[i + 1]);
        }

        return Collections.unmodifiableMap(materials);
    }
}
