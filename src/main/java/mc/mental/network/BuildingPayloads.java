/*
 * Declares the building survey payloads and their stream codecs. TYPE_CODEC sends a BuildingType
 * as its ordinal. The TypeValidation and Existing records are nested inside Survey, the server's
 * report on a box, while Register and Unregister carry client requests. Each codec's component
 * order must follow its record's field order, and list codecs are built with method_58000 bounds
 * of 16 and 8.
 */
package mc.mental.network;

import io.netty.buffer.ByteBuf;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import mc.mental.VillageMaster;
import mc.mental.building.BuildingType;
import mc.mental.building.SurveyCounts;
import mc.mental.compat.VersionCompat;
import mc.mental.placement.PlacementIssue;

import net.minecraft.class_2561;
import net.minecraft.class_3341;
import net.minecraft.class_4844;
import net.minecraft.class_7995;
import net.minecraft.class_8710;
import net.minecraft.class_8824;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public final class BuildingPayloads {
    /**
     * Encodes with Enum::ordinal and decodes through method_47914 over BuildingType.values() with
     * field_41664, so client and server must list the constants in the same order; ordinal 2, for
     * example, always means the third constant.
     */
    public static final class_9139<ByteBuf, BuildingType> TYPE_CODEC =
            class_9135.method_56375(class_7995.method_47914(Enum::ordinal,
                    BuildingType.values(), class_7995.class_7996.field_41664), Enum::ordinal);

    private BuildingPayloads() {
    }

    /**
     * One building type's placement result; its issues list is built with method_58000(16).
     */
    public record TypeValidation(
            BuildingType type,
            List<PlacementIssue> issues
    ) {
        /**
         * Reuses TYPE_CODEC and PlacementIssue.STREAM_CODEC, so this record is only as stable as
         * those two encodings.
         */
        public static final class_9139<ByteBuf, TypeValidation> CODEC = class_9139.method_56435(
                TYPE_CODEC,
                TypeValidation::type,
                PlacementIssue.STREAM_CODEC.method_56433(class_9135.method_58000(16)),
                TypeValidation::issues,
                TypeValidation::new
        );
    }

    /**
     * Describes one existing building by UUID, type and bounds; Survey carries it as an optional.
     */
    public record Existing(
            UUID buildingId,
            BuildingType type,
            class_3341 bounds
    ) {
        public static final class_9139<ByteBuf, Existing> CODEC = class_9139.method_56436(
                class_4844.field_48453,
                Existing::buildingId,
                TYPE_CODEC,
                Existing::type,
                VersionCompat.BOUNDING_BOX,
                Existing::bounds,
                Existing::new
        );
    }

    /**
     * Survey carries settlement, existing and message as Optionals, written with method_56382 or
     * class_8824.field_49667, so absent values are sent without nulls.
     */
    public record Survey(
            class_3341 bounds,
            Optional<UUID> settlement,
            String settlementName,
            SurveyCounts counts,
            List<TypeValidation> validations,
            Optional<Existing> existing,
            boolean autoDetected,
            boolean canAdminister,
            Optional<class_2561> message
    ) implements class_8710 {
        public static final class_8710.class_9154<Survey> TYPE =
                new class_8710.class_9154<>(VillageMaster.id("building_survey"));
        /**
         * Nine components are passed to method_67079, and unlike the other codecs here this one is
         * typed on class_9129 rather than ByteBuf.
         */
        public static final class_9139<class_9129, Survey> CODEC = class_9139.method_67079(
                VersionCompat.BOUNDING_BOX,
                Survey::bounds,
                class_9135.method_56382(class_4844.field_48453),
                Survey::settlement,
                class_9135.method_56364(64),
                Survey::settlementName,
                SurveyCounts.STREAM_CODEC,
                Survey::counts,
                TypeValidation.CODEC.method_56433(class_9135.method_58000(8)),
                Survey::validations,
                class_9135.method_56382(Existing.CODEC),
                Survey::existing,
                class_9135.field_48547,
                Survey::autoDetected,
                class_9135.field_48547,
                Survey::canAdminister,
                class_8824.field_49667,
                Survey::message,
                Survey::new
        );

        @Override
        public class_8710.class_9154<Survey> method_56479() {
            return TYPE;
        }
    }

    /**
     * Client request to register the box as a building of the given type.
     */
    public record Register(
            class_3341 bounds,
            BuildingType buildingType
    ) implements class_8710 {
        public static final class_8710.class_9154<Register> TYPE =
                new class_8710.class_9154<>(VillageMaster.id("building_register"));
        public static final class_9139<ByteBuf, Register> CODEC = class_9139.method_56435(
                VersionCompat.BOUNDING_BOX,
                Register::bounds,
                TYPE_CODEC,
                Register::buildingType,
                Register::new
        );

        @Override
        public class_8710.class_9154<Register> method_56479() {
            return TYPE;
        }
    }

    /**
     * Client request naming a settlement and a building by UUID, both written with
     * class_4844.field_48453.
     */
    public record Unregister(
            UUID settlement,
            UUID building
    ) implements class_8710 {
        public static final class_8710.class_9154<Unregister> TYPE =
                new class_8710.class_9154<>(VillageMaster.id("building_unregister"));
        public static final class_9139<ByteBuf, Unregister> CODEC = class_9139.method_56435(
                class_4844.field_48453,
                Unregister::settlement,
                class_4844.field_48453,
                Unregister::building,
                Unregister::new
        );

        @Override
        public class_8710.class_9154<Unregister> method_56479() {
            return TYPE;
        }
    }
}
