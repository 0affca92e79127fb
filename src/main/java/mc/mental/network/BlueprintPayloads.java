/*
 * Defines the blueprint payload records and their stream codecs: Catalogue carries the server's
 * Entry rows with the hand and preselected id, and Select, Delete and Capture carry client
 * requests. Each record's TYPE ties it to an id from VillageMaster.id. Each codec writes the
 * listed components in order and rebuilds the record through its constructor, so adding or
 * reordering a record's fields means changing its codec to match.
 */
package mc.mental.network;

import io.netty.buffer.ByteBuf;

import java.util.List;

import mc.mental.VillageMaster;
import mc.mental.compat.VersionCompat;

import net.minecraft.class_1268;
import net.minecraft.class_2960;
import net.minecraft.class_3341;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public final class BlueprintPayloads {
    // Upper bound on the number of catalogue entries sent to the client.
    public static final int MAX_ENTRIES = 512;

    private BlueprintPayloads() {
    }

    /**
     * One catalogue row: footprint sizes, the summed material count, and whether the id lies in
     * the captured namespace.
     */
    public record Entry(
            class_2960 id,
            String nameKey,
            int sizeX,
            int sizeY,
            int sizeZ,
            int materials,
            boolean captured
    ) {
        /**
         * Components follow the record's field order; nameKey uses method_56364(128) and the four
         * ints share field_48550.
         */
        public static final class_9139<ByteBuf, Entry> CODEC = class_9139.method_64265(
                class_2960.field_48267,
                Entry::id,
                class_9135.method_56364(128),
                Entry::nameKey,
                class_9135.field_48550,
                Entry::sizeX,
                class_9135.field_48550,
                Entry::sizeY,
                class_9135.field_48550,
                Entry::sizeZ,
                class_9135.field_48550,
                Entry::materials,
                class_9135.field_48547,
                Entry::captured,
                Entry::new
        );
    }

    public record Catalogue(
            class_1268 hand,
            class_2960 selected,
            List<Entry> entries
    ) implements class_8710 {
        public static final class_8710.class_9154<Catalogue> TYPE =
                new class_8710.class_9154<>(VillageMaster.id("blueprint_catalogue"));
        /**
         * The hand is written with CharterPayloads.HAND_STREAM_CODEC, also used by Select and
         * Delete, so all three encode it the same way.
         */
        public static final class_9139<ByteBuf, Catalogue> CODEC = class_9139.method_56436(
                CharterPayloads.HAND_STREAM_CODEC,
                Catalogue::hand,
                class_2960.field_48267,
                Catalogue::selected,
                Entry.CODEC.method_56433(class_9135.method_58000(MAX_ENTRIES)),
                Catalogue::entries,
                Catalogue::new
        );

        /**
         * Returns the TYPE constant, which links an instance to the codec registered for it in
         * BlueprintNetworking.register.
         */
        @Override
        public class_8710.class_9154<Catalogue> method_56479() {
            return TYPE;
        }
    }

    /**
     * Client request to bind an id to the blueprint in the given hand; the server checks both
     * again before binding.
     */
    public record Select(
            class_1268 hand,
            class_2960 blueprint
    ) implements class_8710 {
        public static final class_8710.class_9154<Select> TYPE =
                new class_8710.class_9154<>(VillageMaster.id("blueprint_select"));
        public static final class_9139<ByteBuf, Select> CODEC = class_9139.method_56435(
                CharterPayloads.HAND_STREAM_CODEC,
                Select::hand,
                class_2960.field_48267,
                Select::blueprint,
                Select::new
        );

        @Override
        public class_8710.class_9154<Select> method_56479() {
            return TYPE;
        }
    }

    /** C→S: deletes one captured blueprint. */
    public record Delete(
            class_1268 hand,
            class_2960 blueprint
    ) implements class_8710 {
        public static final class_8710.class_9154<Delete> TYPE =
                new class_8710.class_9154<>(VillageMaster.id("blueprint_delete"));
        /**
         * The hand is carried so the server can reopen the catalogue in that hand once the reload
         * callback runs.
         */
        public static final class_9139<ByteBuf, Delete> CODEC = class_9139.method_56435(
                CharterPayloads.HAND_STREAM_CODEC,
                Delete::hand,
                class_2960.field_48267,
                Delete::blueprint,
                Delete::new
        );

        @Override
        public class_8710.class_9154<Delete> method_56479() {
            return TYPE;
        }
    }

    /** C→S: capture the selected box as a new blueprint. */
    public record Capture(
            class_3341 bounds,
            String name
    ) implements class_8710 {
        /**
         * bounds must equal the server's stored survey selection exactly, or the capture is
         * refused as stale.
         */
        public static final class_8710.class_9154<Capture> TYPE =
                new class_8710.class_9154<>(VillageMaster.id("blueprint_capture"));

        // The name is limited to 64 characters.
        public static final class_9139<ByteBuf, Capture> CODEC = class_9139.method_56435(
                VersionCompat.BOUNDING_BOX,
                Capture::bounds,
                class_9135.method_56364(64),
                Capture::name,
                Capture::new
        );

        @Override
        public class_8710.class_9154<Capture> method_56479() {
            return TYPE;
        }
    }
}
