/*
 * Defines two payload records keyed by a settlement UUID. Preview carries a placement, its
 * footprint and a structure snapshot, while Clear carries only the UUID. Each record has a TYPE
 * built from its own id and a CODEC that writes the components in declaration order and rebuilds
 * the record through its constructor. method_56479 hands back that TYPE.
 */
package mc.mental.network;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import mc.mental.VillageMaster;
import mc.mental.blueprint.BlueprintFootprint;
import mc.mental.blueprint.BlueprintStructure;
import mc.mental.placement.TownHallPlacement;

import net.minecraft.class_4844;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/** Site preview payloads. */
public final class SitePayloads {
    private SitePayloads() {}

    /** Preview of a settlement's placement, footprint and optional structure snapshot. */
    public record Preview(UUID settlement, TownHallPlacement placement, BlueprintFootprint footprint,
                          BlueprintStructure structure) implements class_8710 {
        public static final class_8710.class_9154<Preview> TYPE =
                new class_8710.class_9154<>(VillageMaster.id("site_preview"));
        /**
         * The order of the codec and accessor pairs is the wire order. Reordering them makes
         * decoding read fields into the wrong components for anything encoded with the old order.
         */
        public static final class_9139<ByteBuf, Preview> CODEC = class_9139.method_56905(
                class_4844.field_48453, Preview::settlement,
                TownHallPlacement.STREAM_CODEC, Preview::placement,
                BlueprintFootprint.STREAM_CODEC, Preview::footprint,
                class_9135.method_57987(BlueprintStructure.SNAPSHOT_CODEC), Preview::structure,
                Preview::new);

        @Override public class_8710.class_9154<Preview> method_56479() { return TYPE; }
    }

    /** Hides a settlement's preview. */
    public record Clear(UUID settlement) implements class_8710 {
        public static final class_8710.class_9154<Clear> TYPE =
                new class_8710.class_9154<>(VillageMaster.id("site_clear"));
        /**
         * Clear has a single component, so its codec takes just the UUID codec, its accessor and
         * the constructor.
         */
        public static final class_9139<ByteBuf, Clear> CODEC = class_9139.method_56434(
                class_4844.field_48453, Clear::settlement,
                Clear::new);

        @Override public class_8710.class_9154<Clear> method_56479() { return TYPE; }
    }
}
