/*
 * Describes where and how a blueprint would be placed: its id, an anchor position, a rotation and
 * a mirror. CODEC gives a named-field form, and STREAM_CODEC gives a compact form with the two
 * enums sent as ordinals. bounds() asks a footprint for the world box at this anchor and
 * transform. The record holds no sizes, so the same placement yields different boxes for different
 * footprints.
 */
package mc.mental.placement;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import mc.mental.blueprint.BlueprintFootprint;

import net.minecraft.class_2338;
import net.minecraft.class_2415;
import net.minecraft.class_2470;
import net.minecraft.class_2960;
import net.minecraft.class_3341;
import net.minecraft.class_7995;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/** A proposed blueprint placement: blueprint, anchor and world transform. Sizes stay in the blueprint. */
public record TownHallPlacement(class_2960 blueprint,
                                class_2338 anchor,
                                class_2470 rotation,
                                class_2415 mirror) {
    /**
     * Field names blueprint, anchor, rotation and mirror are the keys of the serialized form.
     * Renaming them breaks reading data written with the old keys.
     */
    public static final Codec<TownHallPlacement> CODEC = RecordCodecBuilder.create(i -> i.group(
            class_2960.field_25139.fieldOf("blueprint").forGetter(TownHallPlacement::blueprint),
            class_2338.field_25064.fieldOf("anchor").forGetter(TownHallPlacement::anchor),
            class_2470.field_39313.fieldOf("rotation").forGetter(TownHallPlacement::rotation),
            class_2415.field_39311.fieldOf("mirror").forGetter(TownHallPlacement::mirror)
    ).apply(i, TownHallPlacement::new));

    /**
     * Rotation and mirror are encoded by ordinal and decoded by indexing values(), so both ends
     * must share the same constant order.
     */
    public static final class_9139<ByteBuf, class_2470> ROTATION_STREAM_CODEC = class_9135.method_56375(
            class_7995.method_47914(Enum::ordinal, class_2470.values(), class_7995.class_7996.field_41664), Enum::ordinal
    );
    public static final class_9139<ByteBuf, class_2415> MIRROR_STREAM_CODEC = class_9135.method_56375(
            class_7995.method_47914(Enum::ordinal, class_2415.values(), class_7995.class_7996.field_41664), Enum::ordinal
    );
    /**
     * Same four components in the same order as CODEC, but ids and positions use their own stream
     * codecs.
     */
    public static final class_9139<ByteBuf, TownHallPlacement> STREAM_CODEC = class_9139.method_56905(
            class_2960.field_48267, TownHallPlacement::blueprint,
            class_2338.field_48404, TownHallPlacement::anchor,
            ROTATION_STREAM_CODEC, TownHallPlacement::rotation,
            MIRROR_STREAM_CODEC, TownHallPlacement::mirror,
            TownHallPlacement::new
    );

    /**
     * The box is computed entirely by the footprint, so two callers get the same box only if they
     * pass the same footprint.
     */
    public class_3341 bounds(BlueprintFootprint footprint) {
        return footprint.bounds(anchor, rotation, mirror);
    }
}
