/*
 * Lists the kinds of building a settlement can record. Each kind has a serialized name that the
 * codec uses and that translation keys are built from.
 */
package mc.mental.building;

import com.mojang.serialization.Codec;

import java.util.List;

import net.minecraft.class_3542;

public enum BuildingType implements class_3542 {
    TOWN_HALL("town_hall"),
    RESIDENCE("residence"),
    WAREHOUSE("warehouse"),
    GRANARY("granary"),
    LOGGING_ZONE("logging_zone"),
    FIELD("field"),
    MARKET("market"),
    TRAINING_CAMP("training_camp");

    public static final Codec<BuildingType> CODEC = class_3542.method_28140(BuildingType::values);
    /**
     * TOWN_HALL is left out here, so it is not offered or accepted through the surveyor's rod.
     */
    public static final List<BuildingType> PLAYER_REGISTRABLE =
            List.of(RESIDENCE, WAREHOUSE, GRANARY, LOGGING_ZONE, FIELD, MARKET, TRAINING_CAMP);

    /**
     * TRAINING_CAMP needs town hall level 2, and every other type needs level 1.
     */
    public int requiredTownHallLevel() {
        return this == TRAINING_CAMP ? 2 : 1;
    }

    private final String serializedName;

    BuildingType(String serializedName) {
        this.serializedName = serializedName;
    }

    public String translationKey() {
        return "building.village-master.type." + serializedName;
    }

    @Override
    public String method_15434() {
        return serializedName;
    }
}
