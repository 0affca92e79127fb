package mc.mental.building;

import java.util.ArrayList;
import java.util.List;

import mc.mental.placement.PlacementIssue;

/**
 * Type-aware survey validation. Pure: {@link SurveyCounts} in -> issues out, so
 * it is unit-testable without a server. Errors block registration; warnings only advise.
 * Issue keys are {@code building.village-master.issue.*}; the issue arguments are raw
 * numbers, never pre-rendered text.
 */
public final class BuildingValidator {

    /**
     * Prefix ends with a dot, so a key such as "needs_bed" resolves to
     * building.village-master.issue.needs_bed.
     */
    private static final String KEY = "building.village-master.issue.";
    /** A field needs at least this many farmland blocks to be registered. */
    public static final int MIN_FIELD_FARMLAND = 4;
    /** Minimum side length of a training camp's footprint. */
    public static final int MIN_CAMP_SIDE = 5;

    private BuildingValidator() {}

    /**
     * Validates a charter: the building's own rules plus the Town Hall level the
     * building type requires.
     */
    public static List<PlacementIssue> validate(BuildingType type, SurveyCounts c, int townHallLevel) {
        // The type's own issues come back in a fresh mutable list, which lets the Town Hall check
        // prepend to it.
        List<PlacementIssue> issues = validate(type, c);
        // A settlement below the required level gets this error listed ahead of every
        // type-specific issue.
        if (townHallLevel < type.requiredTownHallLevel()) {
            issues.addFirst(error("needs_town_hall_level", type.requiredTownHallLevel()));
        }
        return issues;
    }

    public static List<PlacementIssue> validate(BuildingType type, SurveyCounts c) {
        List<PlacementIssue> out = new ArrayList<>();
        switch (type) {
            case RESIDENCE -> {
                if (c.beds() == 0) out.add(error("needs_bed"));
                if (c.entrances() == 0) out.add(error("needs_entrance"));
                // Gives the number of unroofed beds as the argument: 3 beds with 1 roofed yields
                // 2.
                if (c.beds() > c.roofedBeds()) {
                    out.add(warning("beds_not_roofed", c.beds() - c.roofedBeds()));
                }
                // For a residence, missing storage only advises, unlike the store types where it
                // blocks.
                if (c.storages() == 0) out.add(warning("no_storage"));
            }
            // The stock-keeping stores share the storage rules.
            case WAREHOUSE, GRANARY -> {
                if (c.storages() == 0) out.add(error("needs_storage"));
                if (c.entrances() == 0) out.add(warning("no_entrance"));
            }
            case LOGGING_ZONE -> {
                if (c.logs() == 0) out.add(error("needs_trees"));
                if (c.storages() == 0) out.add(error("needs_log_pile"));
            }
            case FIELD -> {
                // The argument is the minimum, not the count found: 3 farmland yields the argument
                // 4.
                if (c.farmland() < MIN_FIELD_FARMLAND) {
                    out.add(error("needs_farmland", MIN_FIELD_FARMLAND));
                }
                if (c.storages() == 0) out.add(error("needs_field_store"));
            }
            case MARKET -> { if (c.storages() == 0) out.add(error("needs_stall")); }
            case TRAINING_CAMP -> {
                if (c.storages() == 0) out.add(error("needs_armoury"));
                // Both horizontal sides must reach the minimum; 5x4 fails, and the height is never
                // checked.
                if (c.sizeX() < MIN_CAMP_SIDE || c.sizeZ() < MIN_CAMP_SIDE) {
                    out.add(error("camp_too_small", MIN_CAMP_SIDE));
                }
            }
            // A Town Hall always gets this error, so this path can never register one.
            case TOWN_HALL -> out.add(error("not_player_registrable"));
            // Any other type gets no issues and passes as is.
            default -> {}
        }
        return out;
    }

    /** True when any issue blocks registration. */
    public static boolean hasErrors(List<PlacementIssue> issues) {
        // An empty list has no errors and returns false.
        return issues.stream().anyMatch(i -> i.severity() == PlacementIssue.Severity.ERROR);
    }

    static PlacementIssue error(String key, Object... args) {
        return new PlacementIssue(PlacementIssue.Severity.ERROR, KEY + key, stringify(args));
    }

    static PlacementIssue warning(String key, Object... args) {
        return new PlacementIssue(PlacementIssue.Severity.WARNING, KEY + key, stringify(args));
    }

    private static List<String> stringify(Object[] args) {
        List<String> out = new ArrayList<>();
        // Every argument becomes text; a null becomes "null" rather than throwing.
        for (Object arg : args) out.add(String.valueOf(arg));
        return out;
    }
}
