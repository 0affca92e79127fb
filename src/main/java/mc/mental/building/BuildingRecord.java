/*
 * Holds one registered building: its id, its type, its bounds and the game time it was registered.
 * It also provides a codec for saving and loading the building.
 */
package mc.mental.building;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.UUID;

import net.minecraft.class_2338;
import net.minecraft.class_3341;
import net.minecraft.class_4844;

public record BuildingRecord(UUID id, BuildingType type, class_3341 bounds, long registeredGameTime) {
    /**
     * Data that lacks registered_game_time decodes with 0. The id, type and bounds fields are
     * required.
     */
    public static final Codec<BuildingRecord> CODEC = RecordCodecBuilder.create(i -> i.group(
            class_4844.field_25122.fieldOf("id").forGetter(BuildingRecord::id),
            BuildingType.CODEC.fieldOf("type").forGetter(BuildingRecord::type),
            class_3341.field_29325.fieldOf("bounds").forGetter(BuildingRecord::bounds),
            Codec.LONG.optionalFieldOf("registered_game_time", 0L).forGetter(BuildingRecord::registeredGameTime)
    ).apply(i, BuildingRecord::new));

    public boolean contains(class_2338 pos) {
        return bounds.method_14662(pos);
    }

    /**
     * Takes the first eight characters of the UUID's string form, which is its first hex group.
     * For example, 123e4567-e89b-... gives 123e4567.
     */
    public String shortId() {
        return id.toString().substring(0, 8);
    }
}
