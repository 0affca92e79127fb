/*
 * Describes a settlement failure as an enum kind plus its message arguments. Each kind carries a
 * key suffix, and translationKey prefixes it with "settlement.village-master.error.". The factory
 * of turns any objects into strings, and the compact constructor stores the argument list as an
 * unmodifiable copy.
 */
package mc.mental.settlement;

import java.util.Arrays;
import java.util.List;

/**
 * A validation/operation failure: a machine kind plus the values to interpolate into
 * the translated message (so the client renders it in the player's language).
 */
public record SettlementError(Kind kind, List<String> args) {
    public enum Kind {
        NOT_FOUND("not_found"),
        NAME_BLANK("name_blank"),
        NAME_TOO_LONG("name_too_long"),
        NAME_INVALID_CHARACTERS("name_invalid_characters"),
        NAME_TAKEN("name_taken"),
        RADIUS_OUT_OF_RANGE("radius_out_of_range"),
        OUTSIDE_WORLD_LIMITS("outside_world_limits"),
        TERRITORY_OVERLAP("territory_overlap"),
        ILLEGAL_TRANSITION("illegal_transition"),
        DATA_READ_ONLY("data_read_only"),
        BUILDING_OUTSIDE_TERRITORY("building_outside_territory"),
        BUILDING_OVERLAP("building_overlap"),
        BUILDING_TOO_SMALL("building_too_small"),
        BUILDING_TOO_LARGE("building_too_large"),
        BUILDING_NOT_FOUND("building_not_found"),
        BUILDING_PROTECTED("building_protected");

        /**
         * Suffix appended by translationKey, e.g. NAME_TAKEN yields
         * "settlement.village-master.error.name_taken".
         */
        private final String key;

        Kind(String key) {
            this.key = key;
        }
    }

    public SettlementError {
        // List.copyOf makes the stored list unmodifiable and throws on a null list or null
        // element; of() never passes null elements because String.valueOf turns a null argument
        // into "null".
        args = List.copyOf(args);
    }

    public static SettlementError of(Kind kind, Object... args) {
        return new SettlementError(kind, Arrays.stream(args).map(String::valueOf).toList());
    }

    public String translationKey() {
        return "settlement.village-master.error." + kind.key;
    }
}
