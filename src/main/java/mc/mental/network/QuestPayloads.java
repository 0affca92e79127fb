package mc.mental.network;

import java.util.UUID;

import mc.mental.VillageMaster;

import net.minecraft.class_2960;
import net.minecraft.class_4844;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Wire payloads for the villager quest log.
 *
 * <p>Client requests carry only a villager id (plus a template id when accepting); the
 * server resolves the villager and checks its distance itself.
 */
public final class QuestPayloads {

    private QuestPayloads() {
    }

    /** S2C: a quest overview; opens the view when {@code open} is set, otherwise refreshes it. */
    public record QuestView(boolean open, QuestOverview overview) implements class_8710 {
        /**
         * This id names the payload on the wire. Client and server must register the same ids, so
         * renaming one breaks the pairing.
         */
        public static final class_8710.class_9154<QuestView> TYPE = new class_8710.class_9154<>(VillageMaster.id("quest_view"));
        /**
         * The open flag travels with the overview, so one payload serves both opening and
         * refreshing.
         */
        public static final class_9139<class_9129, QuestView> CODEC = class_9139.method_56435(
                class_9135.field_48547, QuestView::open,
                QuestOverview.CODEC, QuestView::overview,
                QuestView::new);

        @Override
        public class_8710.class_9154<QuestView> method_56479() {
            return TYPE;
        }
    }

    /** C2S: the player asks for the quests of the villager they're trading with. */
    public record QuestsForTrade() implements class_8710 {
        /**
         * Carries no fields. The server finds the villager from whoever the player is trading with
         * nearby.
         */
        public static final class_8710.class_9154<QuestsForTrade> TYPE = new class_8710.class_9154<>(VillageMaster.id("quest_for_trade"));
        public static final class_9139<class_9129, QuestsForTrade> CODEC = class_9139.method_56431(
                new QuestsForTrade());

        @Override
        public class_8710.class_9154<QuestsForTrade> method_56479() {
            return TYPE;
        }
    }

    /** C2S: the viewer closed the quest view; release their hold. */
    public record CloseQuests(UUID villager) implements class_8710 {
        public static final class_8710.class_9154<CloseQuests> TYPE = new class_8710.class_9154<>(VillageMaster.id("quest_close"));
        public static final class_9139<class_9129, CloseQuests> CODEC = class_9139.method_56434(
                class_4844.field_48453, CloseQuests::villager,
                CloseQuests::new);

        @Override
        public class_8710.class_9154<CloseQuests> method_56479() {
            return TYPE;
        }
    }

    /** C2S: the viewer asks for a fresh overview of this villager. */
    public record RequestQuests(UUID villager) implements class_8710 {
        /**
         * Only the villager id comes from the client. The server re-checks reach and residency
         * itself before replying.
         */
        public static final class_8710.class_9154<RequestQuests> TYPE = new class_8710.class_9154<>(VillageMaster.id("quest_request"));
        public static final class_9139<class_9129, RequestQuests> CODEC = class_9139.method_56434(
                class_4844.field_48453, RequestQuests::villager,
                RequestQuests::new);

        @Override
        public class_8710.class_9154<RequestQuests> method_56479() {
            return TYPE;
        }
    }

    /** C2S: accept the given quest template from this villager. */
    public record AcceptQuest(UUID villager, class_2960 template) implements class_8710 {
        public static final class_8710.class_9154<AcceptQuest> TYPE = new class_8710.class_9154<>(VillageMaster.id("quest_accept"));
        /**
         * The template id is handed to Quests.accept as received.
         */
        public static final class_9139<class_9129, AcceptQuest> CODEC = class_9139.method_56435(
                class_4844.field_48453, AcceptQuest::villager,
                class_2960.field_48267, AcceptQuest::template,
                AcceptQuest::new);

        @Override
        public class_8710.class_9154<AcceptQuest> method_56479() {
            return TYPE;
        }
    }

    /** C2S: turn in the quest they're working. */
    public record TurnIn(UUID villager) implements class_8710 {
        public static final class_8710.class_9154<TurnIn> TYPE = new class_8710.class_9154<>(VillageMaster.id("quest_turn_in"));
        /**
         * Turn-in and abandon name no quest: the server passes only the player and the resolved
         * villager to the action.
         */
        public static final class_9139<class_9129, TurnIn> CODEC = class_9139.method_56434(
                class_4844.field_48453, TurnIn::villager,
                TurnIn::new);

        @Override
        public class_8710.class_9154<TurnIn> method_56479() {
            return TYPE;
        }
    }

    /** C2S: give up the quest they hold. */
    public record AbandonQuest(UUID villager) implements class_8710 {
        public static final class_8710.class_9154<AbandonQuest> TYPE = new class_8710.class_9154<>(VillageMaster.id("quest_abandon"));
        public static final class_9139<class_9129, AbandonQuest> CODEC = class_9139.method_56434(
                class_4844.field_48453, AbandonQuest::villager,
                AbandonQuest::new);

        @Override
        public class_8710.class_9154<AbandonQuest> method_56479() {
            return TYPE;
        }
    }
}
