/*
 * Defines the settlement screen's network messages as records, each pairing a TYPE built with
 * VillageMaster.id with a CODEC for its fields. Overview carries a full SettlementOverview
 * together with an open flag. Every other record is a request or command keyed by the settlement's
 * UUID, always written first. Each record's method_56479 returns its own TYPE, tying an instance
 * to its identifier. Enum fields travel as ordinals, so both ends need the same JobType and
 * MilitaryStance constant order.
 */
package mc.mental.network;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import mc.mental.VillageMaster;
import mc.mental.job.JobType;
import mc.mental.military.MilitaryStance;

import net.minecraft.class_4844;
import net.minecraft.class_7995;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * The settlement screen's wire. Targets are identified by the settlement id.
 */
public final class SettlementScreenPayloads {
    /**
     * A holder for the nested records; the private constructor prevents instances.
     */
    private SettlementScreenPayloads() {}

    // ---------------------------------------------------------------- s2c

    /** Server → owner: the settlement screen payload. */
    public record Overview(boolean open,
                       SettlementOverview overview) implements class_8710 {

        public static final class_8710.class_9154<Overview> TYPE =
                new class_8710.class_9154<>(VillageMaster.id("settlement_overview"));
        /**
         * open is written before the overview. This codec is typed on class_9129 because
         * SettlementOverview.CODEC is, whereas the command records below work on a plain ByteBuf.
         */
        public static final class_9139<class_9129, Overview> CODEC = class_9139.method_56435(
                class_9135.field_48547, Overview::open,
                SettlementOverview.CODEC, Overview::overview,
                Overview::new);

        @Override
        public class_8710.class_9154<Overview> method_56479() {
            return TYPE;
        }
    }

    // ---------------------------------------------------------------- c2s

    /** Owner → server: asks for a fresh overview. */
    public record RequestOverview(UUID settlement) implements class_8710 {
        public static final class_8710.class_9154<RequestOverview> TYPE =
                new class_8710.class_9154<>(VillageMaster.id("settlement_overview_request"));
        /**
         * Maps the UUID codec straight onto the one-field record, so the wire form is just the
         * settlement id.
         */
        public static final class_9139<ByteBuf, RequestOverview> CODEC = class_4844.field_48453
                .method_56432(RequestOverview::new, RequestOverview::settlement);

        @Override
        public class_8710.class_9154<RequestOverview> method_56479() {
            return TYPE;
        }
    }

    /** Owner sets a job's desired worker count. */
    public record SetJobMax(UUID settlement, JobType job, int maxWorkers) implements class_8710 {
        public static final class_8710.class_9154<SetJobMax> TYPE =
                new class_8710.class_9154<>(VillageMaster.id("settlement_set_job_max"));
        /**
         * The job is encoded by ordinal against JobType.values(). maxWorkers is a plain int with
         * no range imposed by the codec, so negative or very large values decode as sent.
         */
        public static final class_9139<ByteBuf, SetJobMax> CODEC = class_9139.method_56436(
                class_4844.field_48453, SetJobMax::settlement,
                class_9135.method_56375(class_7995.method_47914(Enum::ordinal, JobType.values(),
                        class_7995.class_7996.field_41664), Enum::ordinal), SetJobMax::job,
                class_9135.field_48550, SetJobMax::maxWorkers,
                SetJobMax::new);

        @Override
        public class_8710.class_9154<SetJobMax> method_56479() {
            return TYPE;
        }
    }

    /** Owner cancels the active construction project. */
    public record CancelConstruction(UUID settlement) implements class_8710 {
        public static final class_8710.class_9154<CancelConstruction> TYPE =
                new class_8710.class_9154<>(VillageMaster.id("settlement_cancel_construction"));
        /**
         * Same wire shape as RequestOverview and Upgrade, so these three differ only by TYPE.
         */
        public static final class_9139<ByteBuf, CancelConstruction> CODEC = class_4844.field_48453
                .method_56432(CancelConstruction::new, CancelConstruction::settlement);

        @Override
        public class_8710.class_9154<CancelConstruction> method_56479() {
            return TYPE;
        }
    }

    /** Owner starts the next realm-level upgrade. */
    public record Upgrade(UUID settlement) implements class_8710 {
        /**
         * A different type from SettlementOverview.Upgrade, which holds the plan; this one carries
         * only the settlement id, so qualify the name where both are in scope.
         */
        public static final class_8710.class_9154<Upgrade> TYPE =
                new class_8710.class_9154<>(VillageMaster.id("settlement_upgrade"));
        public static final class_9139<ByteBuf, Upgrade> CODEC = class_4844.field_48453
                .method_56432(Upgrade::new, Upgrade::settlement);

        @Override
        public class_8710.class_9154<Upgrade> method_56479() {
            return TYPE;
        }
    }

    /** Owner sets the military stance. */
    public record SetStance(UUID settlement, MilitaryStance stance) implements class_8710 {
        public static final class_8710.class_9154<SetStance> TYPE =
                new class_8710.class_9154<>(VillageMaster.id("settlement_set_stance"));
        /**
         * The stance is encoded by ordinal, like the stance codec in SettlementOverview, so a
         * stance read from a snapshot can be sent back unchanged.
         */
        public static final class_9139<ByteBuf, SetStance> CODEC = class_9139.method_56435(
                class_4844.field_48453, SetStance::settlement,
                class_9135.method_56375(class_7995.method_47914(Enum::ordinal, MilitaryStance.values(),
                        class_7995.class_7996.field_41664), Enum::ordinal), SetStance::stance,
                SetStance::new);

        @Override
        public class_8710.class_9154<SetStance> method_56479() {
            return TYPE;
        }
    }

    /** Owner toggles war with another settlement
     *  ({@code settlement} is ours, {@code other} the neighbour). */
    public record SetWar(UUID settlement, UUID other, boolean atWar) implements class_8710 {
        public static final class_8710.class_9154<SetWar> TYPE =
                new class_8710.class_9154<>(VillageMaster.id("settlement_set_war"));
        /**
         * Both UUIDs use the same codec, so only their order tells them apart: the first is the
         * acting settlement and the second is the neighbour.
         */
        public static final class_9139<ByteBuf, SetWar> CODEC = class_9139.method_56436(
                class_4844.field_48453, SetWar::settlement,
                class_4844.field_48453, SetWar::other,
                class_9135.field_48547, SetWar::atWar,
                SetWar::new);

        @Override
        public class_8710.class_9154<SetWar> method_56479() {
            return TYPE;
        }
    }

    /** Owner renames the settlement. */
    public record Rename(UUID settlement, String name) implements class_8710 {
        public static final class_8710.class_9154<Rename> TYPE =
                new class_8710.class_9154<>(VillageMaster.id("settlement_rename"));
        /**
         * Limit handed to the string codec for name.
         */
        public static final int MAX_WIRE_LENGTH = 128;
        public static final class_9139<ByteBuf, Rename> CODEC = class_9139.method_56435(
                class_4844.field_48453, Rename::settlement,
                class_9135.method_56364(MAX_WIRE_LENGTH), Rename::name,
                Rename::new);

        @Override
        public class_8710.class_9154<Rename> method_56479() {
            return TYPE;
        }
    }
}
