/*
 * Carries one villager's quest-log state from server to client as a tree of records. Each nested
 * record has its own stream codec, and the top-level CODEC composes them in component order.
 * Decoding relies on each codec's field order matching its record's constructor. The caps here
 * bound list sizes, and the codec length limits bound string sizes on the wire.
 */
package mc.mental.network;

import io.netty.buffer.ByteBuf;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_4844;
import net.minecraft.class_8824;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * What a quest-log screen shows about one villager, assembled fresh server-side for a
 * single viewer: who they are, the standing, the offer in front of them (if any), the
 * contract already in hand (if any), the reputation-locked templates hinted as such, and
 * the transient outcome of the action that triggered this refresh.
 */
public record QuestOverview(Who who, Standing standing, Optional<QuestLine> offer,
                            Optional<ActiveLine> active, List<LockedLine> locked,
                            Optional<class_2561> message) {

    /**
     * Limits shared by the server and the codecs. MAX_LOCKED bounds the locked list and
     * MAX_REWARDS each line's reward stacks.
     */
    public static final int MAX_LOCKED = 4;
    public static final int MAX_REWARDS = 8;
    /** Wanted-item stacks sent per offer. */
    public static final int MAX_WANTED = 6;

    /**
     * Uses the registry-aware buffer type because item stacks and text travel inside. The offer,
     * active line and message are optional, and the locked list is encoded with a size limit of
     * MAX_LOCKED.
     */
    public static final class_9139<class_9129, QuestOverview> CODEC = class_9139.method_58025(
            Who.CODEC, QuestOverview::who,
            Standing.CODEC, QuestOverview::standing,
            QuestLine.CODEC.method_56433(class_9135::method_56382), QuestOverview::offer,
            ActiveLine.CODEC.method_56433(class_9135::method_56382), QuestOverview::active,
            LockedLine.CODEC.method_56433(class_9135.method_58000(MAX_LOCKED)), QuestOverview::locked,
            class_8824.field_48985, QuestOverview::message,
            QuestOverview::new);

    public QuestOverview {
        // Trims the locked list to its first four entries, then copies it. This keeps it within
        // the codec's limit and keeps later changes to the caller's list out of the record.
        // List.copyOf also throws on a null entry.
        locked = List.copyOf(locked.size() > MAX_LOCKED
                ? locked.subList(0, MAX_LOCKED) : locked);
    }

    /**
     * Shorthand for the villager id held in who.
     */
    public UUID villager() {
        return who.villager();
    }

    public int reputation() {
        return standing.reputation();
    }

    public record Who(UUID villager, String name, String professionKey) {
        /**
         * Name is limited to 64 characters and the profession key to 128 on the wire.
         */
        public static final class_9139<ByteBuf, Who> CODEC = class_9139.method_56436(
                class_4844.field_48453, Who::villager,
                class_9135.method_56364(64), Who::name,
                class_9135.method_56364(128), Who::professionKey,
                Who::new);
    }

    public record Standing(int reputation, String rankKey, Optional<NextRank> nextRank, int completed) {
        public static final class_9139<ByteBuf, Standing> CODEC = class_9139.method_56905(
                class_9135.field_48550, Standing::reputation,
                class_9135.method_56364(128), Standing::rankKey,
                NextRank.CODEC.method_56433(class_9135::method_56382), Standing::nextRank,
                class_9135.field_48550, Standing::completed,
                Standing::new);
    }

    /**
     * atReputation is the threshold where the next rank begins.
     */
    public record NextRank(String rankKey, int atReputation) {
        public static final class_9139<ByteBuf, NextRank> CODEC = class_9139.method_56435(
                class_9135.method_56364(128), NextRank::rankKey,
                class_9135.field_48550, NextRank::atReputation,
                NextRank::new);
    }

    public record QuestLine(String id, String titleKey, String descriptionKey, String objectiveKey,
                            int required, List<class_1799> rewards, int reputationReward, Asked asked) {
        /**
         * Id strings may be up to 256 characters, and rewards are capped at MAX_REWARDS stacks.
         */
        public static final class_9139<class_9129, QuestLine> CODEC = class_9139.method_65036(
                class_9135.method_56364(256), QuestLine::id,
                class_9135.method_56364(128), QuestLine::titleKey,
                class_9135.method_56364(256), QuestLine::descriptionKey,
                class_9135.method_56364(128), QuestLine::objectiveKey,
                class_9135.field_48550, QuestLine::required,
                class_1799.field_49268.method_56433(class_9135.method_58000(MAX_REWARDS)), QuestLine::rewards,
                class_9135.field_48550, QuestLine::reputationReward,
                Asked.CODEC, QuestLine::asked,
                QuestLine::new);

        /** Shorthands for the concrete ask. */
        public class_2561 subject() {
            return asked.subject();
        }

        public List<class_1799> wanted() {
            return asked.wanted();
        }

        public String tierKey() {
            return asked.tierKey();
        }
    }

    /**
     * The concrete ask: which thing ({@code subject}), the items that fill it
     * ({@code wanted} — a tag expanded to a few visible members), and the rank it belongs to.
     */
    public record Asked(class_2561 subject, List<class_1799> wanted, String tierKey) {
        /**
         * Subject travels as full text, so a translatable name is sent as text rather than a plain
         * string. Wanted is capped at MAX_WANTED, the same count wantedOf samples.
         */
        public static final class_9139<class_9129, Asked> CODEC = class_9139.method_56436(
                class_8824.field_48540, Asked::subject,
                class_1799.field_49268.method_56433(class_9135.method_58000(MAX_WANTED)), Asked::wanted,
                class_9135.method_56364(128), Asked::tierKey,
                Asked::new);
    }

    /**
     * blockedKey is the hand-in message key from QuestObjectives.check and is filled even when
     * ready is true. target is present only when the quest has a target position.
     */
    public record ActiveLine(QuestLine quest, int progress, boolean ready, String blockedKey,
                             Optional<TargetHint> target) {
        public static final class_9139<class_9129, ActiveLine> CODEC = class_9139.method_56906(
                QuestLine.CODEC, ActiveLine::quest,
                class_9135.field_48550, ActiveLine::progress,
                class_9135.field_48547, ActiveLine::ready,
                class_9135.method_56364(128), ActiveLine::blockedKey,
                TargetHint.CODEC.method_56433(class_9135::method_56382), ActiveLine::target,
                ActiveLine::new);
    }

    /**
     * Only X and Z travel. The distance is measured from where the player stood when the overview
     * was built, so it is not updated until the next refresh.
     */
    public record TargetHint(int x, int z, int distance) {
        public static final class_9139<ByteBuf, TargetHint> CODEC = class_9139.method_56436(
                class_9135.field_48550, TargetHint::x,
                class_9135.field_48550, TargetHint::z,
                class_9135.field_48550, TargetHint::distance,
                TargetHint::new);
    }

    /**
     * rankKey names the rank reached at atReputation, which is the template's minimum reputation.
     */
    public record LockedLine(String titleKey, int atReputation, String rankKey) {
        public static final class_9139<ByteBuf, LockedLine> CODEC = class_9139.method_56436(
                class_9135.method_56364(128), LockedLine::titleKey,
                class_9135.field_48550, LockedLine::atReputation,
                class_9135.method_56364(128), LockedLine::rankKey,
                LockedLine::new);
    }
}
