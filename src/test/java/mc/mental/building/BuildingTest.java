/*
 * Checks building validation and the building record codec without a running game. Two fixed
 * surveys are passed to the validator for every building type and the issues are compared in order
 * as short codes. One test adds a town hall level requirement, and one round-trips a record
 * through JSON and NBT.
 */
package mc.mental.building;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import mc.mental.placement.PlacementIssue;

import net.minecraft.class_2509;
import net.minecraft.class_3341;

import org.junit.jupiter.api.Test;

class BuildingTest {
    /**
     * Both use eleven constructor values; EMPTY leaves all counts after its size at zero, GOOD's
     * counts meet every player-registrable type's hard rules.
     */
    private static final SurveyCounts EMPTY = new SurveyCounts(4, 3, 4, 0, 0, 0, 0, 0, 0, 0, 0);
    private static final SurveyCounts GOOD = new SurveyCounts(5, 3, 5, 2, 1, 1, 1, 27, 0, 3, 4);

    /** Each issue as "E:key" or "W:key", without the common key prefix. */
    private static List<String> codes(List<PlacementIssue> issues) {
        // Order is kept, so every expected list also pins the order in which rules are reported.
        return issues.stream().map(i -> (i.severity() == PlacementIssue.Severity.ERROR ? "E:" : "W:")
                + i.translationKey().substring("building.village-master.issue.".length())).toList();
    }

    @Test
    void emptySurveyFailsEachTypeOnItsOwnRules() {
        Map<BuildingType, List<String>> expected = new EnumMap<>(BuildingType.class);
        // The town hall fails alone: players cannot register it, whatever the survey holds.
        expected.put(BuildingType.TOWN_HALL, List.of("E:not_player_registrable"));
        expected.put(BuildingType.RESIDENCE, List.of("E:needs_bed", "E:needs_entrance", "W:no_storage"));
        expected.put(BuildingType.WAREHOUSE, List.of("E:needs_storage", "W:no_entrance"));
        expected.put(BuildingType.GRANARY, List.of("E:needs_storage", "W:no_entrance"));
        expected.put(BuildingType.LOGGING_ZONE, List.of("E:needs_trees", "E:needs_log_pile"));
        expected.put(BuildingType.FIELD, List.of("E:needs_farmland", "E:needs_field_store"));
        expected.put(BuildingType.MARKET, List.of("E:needs_stall"));
        expected.put(BuildingType.TRAINING_CAMP, List.of("E:needs_armoury", "E:camp_too_small"));
        for (BuildingType type : BuildingType.values()) {
            List<PlacementIssue> issues = BuildingValidator.validate(type, EMPTY);
            assertEquals(expected.get(type), codes(issues), type.name());
            // Every type fails the empty survey with at least one error.
            assertTrue(BuildingValidator.hasErrors(issues));
        }
    }

    @Test
    void satisfiedSurveyLeavesOnlyAdvice() {
        for (BuildingType type : BuildingType.PLAYER_REGISTRABLE) {
            List<PlacementIssue> issues = BuildingValidator.validate(type, GOOD);
            // GOOD still leaves the residence one warning, which carries the argument "1".
            assertEquals(type == BuildingType.RESIDENCE ? List.of("W:beds_not_roofed") : List.of(), codes(issues));
            assertFalse(BuildingValidator.hasErrors(issues));
        }
        assertEquals(List.of("1"), BuildingValidator.validate(BuildingType.RESIDENCE, GOOD).getFirst().args());
    }

    @Test
    void townHallLevelRequirementComesFirst() {
        // The third argument is the town hall level; level 1 puts the level error before the
        // type's own errors, with the required level "2" as its argument.
        List<PlacementIssue> issues = BuildingValidator.validate(BuildingType.TRAINING_CAMP, EMPTY, 1);
        assertEquals(List.of("E:needs_town_hall_level", "E:needs_armoury", "E:camp_too_small"), codes(issues));
        assertEquals(List.of("2"), issues.getFirst().args());
        // At level 2 the good survey leaves no issue at all.
        assertEquals(List.of(), BuildingValidator.validate(BuildingType.TRAINING_CAMP, GOOD, 2));
    }

    @Test
    void recordCodecRoundTripsAndRejectsAnUnknownType() {
        BuildingRecord building = new BuildingRecord(new UUID(5, 6), BuildingType.GRANARY,
                new class_3341(0, 60, -4, 7, 65, 9), 100L);
        var json = BuildingRecord.CODEC.encodeStart(JsonOps.INSTANCE, building).getOrThrow();
        assertEquals(building, BuildingRecord.CODEC.parse(JsonOps.INSTANCE, json).getOrThrow());
        // The same codec runs with NBT ops via class_2509.field_11560.
        var nbt = BuildingRecord.CODEC.encodeStart(class_2509.field_11560, building).getOrThrow();
        assertEquals(building, BuildingRecord.CODEC.parse(class_2509.field_11560, nbt).getOrThrow());

        ((JsonObject) json).addProperty("type", "castle");
        // An unknown type name must make parsing fail rather than fall back.
        assertTrue(BuildingRecord.CODEC.parse(JsonOps.INSTANCE, json).error().isPresent());
    }
}
