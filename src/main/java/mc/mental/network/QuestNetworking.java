/*
 * Serves the villager quest log on the server. It registers the quest payload types and their
 * receivers. Each client request is answered by resolving the villager, throttling the player,
 * running any quest action through Quests and sending back a freshly built QuestOverview. Every
 * path that resolves a villager calls Quests.hold before building, and a hold ends only when the
 * close payload or a disconnect calls Quests.release. Two per-player maps of the last accepted
 * world tick throttle view requests and actions separately, and both are cleared on disconnect.
 */
package mc.mental.network;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Function;

import mc.mental.compat.VersionCompat;
import mc.mental.quest.ActiveQuest;
import mc.mental.quest.QuestObjective;
import mc.mental.quest.QuestObjectives;
import mc.mental.quest.QuestOffers;
import mc.mental.quest.QuestRank;
import mc.mental.quest.QuestStanding;
import mc.mental.quest.QuestTemplate;
import mc.mental.quest.Quests;
import mc.mental.resident.ResidentRecord;
import mc.mental.settlement.Settlement;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1646;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

/** Server-side quest networking: builds quest overviews and handles player actions. */
public final class QuestNetworking {

    /**
     * Talk range in blocks. resolve compares the squared distance against 8 * 8 = 64, and
     * tradingVillager searches the player's box grown by this amount.
     */
    private static final double TALK_DISTANCE = 8.0;
    /**
     * Minimum gap in world ticks between two served view requests from one player. A request 9
     * ticks after the last served one is dropped, and one 10 ticks after is served.
     */
    private static final int MIN_TICKS_BETWEEN_REQUESTS = 10;
    /**
     * The same gap for accept, turn-in, abandon and the trade-screen shortcut, which all share one
     * throttle map.
     */
    private static final int MIN_TICKS_BETWEEN_ACTIONS = 10;

    /**
     * Last accepted tick per player UUID, one map per throttle. Only rateLimited writes them, and
     * only when a call passes.
     */
    private static final Map<UUID, Long> lastRequestTick = new HashMap<>();
    private static final Map<UUID, Long> lastActionTick = new HashMap<>();

    private QuestNetworking() {
    }

    /**
     * Registers the one server-to-client and six client-to-server payload types, then a receiver
     * for each of the six. A type must be registered before its receiver, so this order is kept.
     */
    public static void register() {
        PayloadTypeRegistry.playS2C()
                .register(QuestPayloads.QuestView.TYPE, QuestPayloads.QuestView.CODEC);
        PayloadTypeRegistry.playC2S()
                .register(QuestPayloads.RequestQuests.TYPE, QuestPayloads.RequestQuests.CODEC);
        PayloadTypeRegistry.playC2S()
                .register(QuestPayloads.AcceptQuest.TYPE, QuestPayloads.AcceptQuest.CODEC);
        PayloadTypeRegistry.playC2S()
                .register(QuestPayloads.TurnIn.TYPE, QuestPayloads.TurnIn.CODEC);
        PayloadTypeRegistry.playC2S()
                .register(QuestPayloads.AbandonQuest.TYPE, QuestPayloads.AbandonQuest.CODEC);
        PayloadTypeRegistry.playC2S()
                .register(QuestPayloads.QuestsForTrade.TYPE, QuestPayloads.QuestsForTrade.CODEC);
        PayloadTypeRegistry.playC2S()
                .register(QuestPayloads.CloseQuests.TYPE, QuestPayloads.CloseQuests.CODEC);

        ServerPlayNetworking.registerGlobalReceiver(QuestPayloads.RequestQuests.TYPE,
                (payload, context) -> handleRequest(context.player(), payload.villager()));
        // Accept, turn-in and abandon all go through handleAction and differ only in the Quests
        // call applied to the resolved villager. Accept passes the template id straight from the
        // payload.
        ServerPlayNetworking.registerGlobalReceiver(QuestPayloads.AcceptQuest.TYPE,
                (payload, context) -> handleAction(context.player(), payload.villager(),
                        villager -> Quests.accept(context.player(), villager, payload.template())));
        ServerPlayNetworking.registerGlobalReceiver(QuestPayloads.TurnIn.TYPE,
                (payload, context) -> handleAction(context.player(), payload.villager(),
                        villager -> Quests.turnIn(context.player(), villager)));
        ServerPlayNetworking.registerGlobalReceiver(QuestPayloads.AbandonQuest.TYPE,
                (payload, context) -> handleAction(context.player(), payload.villager(),
                        villager -> Quests.abandon(context.player(), villager)));
        ServerPlayNetworking.registerGlobalReceiver(QuestPayloads.QuestsForTrade.TYPE,
                (payload, context) -> handleQuestsForTrade(context.player()));
        // Closing releases the player's hold with no throttle and no villager lookup, and the
        // villager id in the payload is not read.
        ServerPlayNetworking.registerGlobalReceiver(QuestPayloads.CloseQuests.TYPE,
                (payload, context) -> Quests.release(context.player().method_5667()));

        // Drops both throttle entries and the hold, so a reconnecting player starts unthrottled
        // and holding nothing.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            lastRequestTick.remove(handler.method_32311().method_5667());
            lastActionTick.remove(handler.method_32311().method_5667());
            Quests.release(handler.method_32311().method_5667());
        });
    }

    /**
     * Opens the quest view for a villager. Returns false when the player can't receive quest
     * payloads or the villager isn't a resident of a settlement.
     */
    public static boolean open(class_3222 player, class_1646 villager) {
        // Checked first, so a client that can't receive the view payload gets false and no send is
        // tried.
        if (!ServerPlayNetworking.canSend(player, QuestPayloads.QuestView.TYPE)) {
            return false;
        }
        // The hold is taken only when build yields an overview, so a non-resident villager gets no
        // hold and the call returns false. The open flag is true here, unlike the refresh replies.
        return build(player, villager, Optional.empty()).map(overview -> {
            Quests.hold(player, villager);
            ServerPlayNetworking.send(player, new QuestPayloads.QuestView(true, overview));
            return true;
        }).orElse(false);
    }

    /** Opens the quest view for whichever villager the player is trading with, if any. */
    private static void handleQuestsForTrade(class_3222 player) {
        // Shares the action throttle, so asking from the trade screen within 10 ticks of an accept
        // is dropped silently.
        if (rateLimited(lastActionTick, player, MIN_TICKS_BETWEEN_ACTIONS)) {
            return;
        }
        Optional<class_1646> villager = tradingVillager(player);
        if (villager.isEmpty()) {
            return;
        }
        // open fails both when the client can't receive the view and when the villager isn't a
        // resident, and both cases show the not-a-resident message.
        if (!open(player, villager.get())) {
            player.method_7353(class_2561.method_43471("quest.village-master.refused.not_a_resident"), true);
        }
    }

    /**
     * Finds villagers in the player's world inside the player's box grown by TALK_DISTANCE whose
     * method_8257 is this player, and takes the first. resolve's squared-distance check is not
     * applied on this path.
     */
    private static Optional<class_1646> tradingVillager(class_3222 player) {
        return player.method_51469()
                .method_8390(class_1646.class, player.method_5829().method_1014(TALK_DISTANCE),
                        villager -> villager.method_8257() == player)
                .stream().findFirst();
    }

    /** The player asked for this villager's quests: hold them and send a fresh overview. */
    private static void handleRequest(class_3222 player, UUID villagerId) {
        // Uses its own throttle, so refreshing the view never eats into the action slot.
        if (rateLimited(lastRequestTick, player, MIN_TICKS_BETWEEN_REQUESTS)) {
            return;
        }
        // An unknown, dead, too distant or other-world villager is ignored without a reply. The
        // hold is renewed even when build then finds no resident and sends nothing.
        resolve(player, villagerId).ifPresent(villager -> {
            Quests.hold(player, villager);
            build(player, villager, Optional.empty())
                    .ifPresent(overview -> ServerPlayNetworking.send(player,
                            new QuestPayloads.QuestView(false, overview)));
        });
    }

    /**
     * Runs a quest action for the player and replies with a fresh overview carrying the
     * outcome message.
     */
    private static void handleAction(class_3222 player, UUID villagerId,
                                     Function<class_1646, Quests.Outcome> action) {
        // Throttled before the villager is resolved, so even a request with a bad villager id uses
        // up the player's action slot.
        if (rateLimited(lastActionTick, player, MIN_TICKS_BETWEEN_ACTIONS)) {
            return;
        }
        Optional<class_1646> villager = resolve(player, villagerId);
        if (villager.isEmpty()) {
            return;
        }
        // The hold is placed before the action runs, so the action always runs with this player's
        // hold already in place.
        Quests.hold(player, villager.get());
        Quests.Outcome outcome = action.apply(villager.get());
        // The outcome's message key becomes the overview's message, so the reply carries both the
        // result and the refreshed state. If the villager isn't a resident, the action has still
        // run but no reply is sent.
        build(player, villager.get(), Optional.of(class_2561.method_43471(outcome.messageKey())))
                .ifPresent(overview -> ServerPlayNetworking.send(player,
                        new QuestPayloads.QuestView(false, overview)));
    }

    private static Optional<class_1646> resolve(class_3222 player, UUID villagerId) {
        // Looks the id up across dimensions through VersionCompat, then keeps only a living
        // villager in the player's own world.
        var entity = VersionCompat.entityInAnyDimension(player, villagerId);
        if (!(entity instanceof class_1646 villager)
                || !villager.method_5805() || villager.method_37908() != player.method_51469()) {
            return Optional.empty();
        }
        // Comparing squared distance avoids a square root. A villager exactly 8.0 blocks away
        // still passes.
        if (villager.method_5858(player) > TALK_DISTANCE * TALK_DISTANCE) {
            return Optional.empty();
        }
        return Optional.of(villager);
    }

    /**
     * Returns true to drop the call; otherwise it records now and returns false. With minTicks 10
     * and a stored 100, now 105 is dropped and leaves 100 stored, while now 110 passes and stores
     * 110.
     */
    private static boolean rateLimited(Map<UUID, Long> lastTicks, class_3222 player, int minTicks) {
        long now = player.method_51469().method_8510();
        Long last = lastTicks.get(player.method_5667());
        // If now is below the stored tick, the call passes and resets the record instead of
        // staying blocked until the old tick.
        if (last != null && now >= last && now - last < minTicks) {
            return true;
        }
        lastTicks.put(player.method_5667(), now);
        return false;
    }

    /** Assembles the villager's overview for this player; empty if it isn't a settlement resident. */
    private static Optional<QuestOverview> build(class_3222 player, class_1646 villager,
                                                 Optional<class_2561> message) {
        // The settlement comes from the server, and the villager's UUID must then be in its
        // resident map. If either is missing, the overview is empty and callers send nothing.
        Optional<Settlement> found = Quests.settlementOf(
                player.method_51469().method_8503(), villager);
        if (found.isEmpty()) {
            return Optional.empty();
        }
        Settlement settlement = found.get();
        ResidentRecord resident = settlement.residents().get(villager.method_5667());
        if (resident == null) {
            return Optional.empty();
        }
        // One world time is used for both the current offer and the locked list, so both are
        // judged at the same tick.
        long now = player.method_51469().method_8510();
        QuestStanding standing = Quests.standing(settlement, villager.method_5667(), player.method_5667());
        QuestRank rank = standing.rank();

        // An offer line's id is the offer's own id, while an active line uses its template id (see
        // activeLine).
        Optional<QuestOverview.QuestLine> offer = Quests
                .currentOffer(settlement, resident, player.method_5667(), now)
                .map(o -> line(o.id().toString(), o.template()));

        // An active quest whose template can't be found is left out of the overview rather than
        // failing the build.
        Optional<QuestOverview.ActiveLine> active = standing.active()
                .flatMap(quest -> QuestOffers.templateOf(quest).map(template ->
                        activeLine(player, settlement, quest, template)));

        // The profession key is built from the path of the resident record's profession id, not
        // from the entity itself.
        QuestOverview.Who who = new QuestOverview.Who(
                villager.method_5667(),
                villager.method_5477().getString(),
                "entity.minecraft.villager." + resident.profession().method_12832());
        // nextRank stays empty when the current rank has no next one.
        QuestOverview.Standing view = new QuestOverview.Standing(
                standing.reputation(), rank.translationKey(),
                rank.next().map(next -> new QuestOverview.NextRank(next.translationKey(), next.threshold())),
                standing.completed());

        return Optional.of(new QuestOverview(who, view, offer, active,
                lockedLines(settlement, resident, player.method_5667(), now), message));
    }

    /**
     * Builds the shared line for both offers and active quests. Rewards come from
     * template.reward().copies(), and the codec caps that list at MAX_REWARDS.
     */
    private static QuestOverview.QuestLine line(String id, QuestTemplate template) {
        QuestObjective objective = template.objective();
        return new QuestOverview.QuestLine(id, template.titleKey(), template.descriptionKey(),
                objective.descriptionKey(), objective.required(), template.reward().copies(),
                template.reward().reputation(),
                new QuestOverview.Asked(
                        subjectOf(objective), wantedOf(objective), template.rank().translationKey()));
    }

    /** What the ask concretely names: the item, the entity hunted, or the job or building of settlement work. */
    private static class_2561 subjectOf(QuestObjective objective) {
        // An item ask shows the item's name and a hunt shows the entity type's name. Asks with
        // only a tag go to anyOf with the tag's path. Settlement work uses a job key when the goal
        // is WORKERS_EMPLOYED and a building-type key otherwise. Work without a subject, and any
        // cartography ask, uses class_5244.field_39003.
        return switch (objective) {
            case QuestObjective.Deliver deliver -> deliver.item()
                    .map(item -> new class_1799(item).method_7964())
                    .orElseGet(() -> anyOf(deliver.tag()
                            .map(tag -> tag.comp_327().method_12832()).orElse("")));
            case QuestObjective.Hunt hunt -> hunt.entity()
                    .map(net.minecraft.class_1299::method_5897)
                    .orElseGet(() -> anyOf(hunt.tag()
                            .map(tag -> tag.comp_327().method_12832()).orElse("")));
            case QuestObjective.SettlementWork work -> work.subject()
                    .<class_2561>map(id -> class_2561.method_43471(
                            work.goal() == QuestObjective.SettlementWork.Goal.WORKERS_EMPLOYED
                                    ? "job.village-master." + id.method_12832()
                                    : "building.village-master.type." + id.method_12832()))
                    .orElse(net.minecraft.class_5244.field_39003);
            case QuestObjective.Cartography ignored -> net.minecraft.class_5244.field_39003;
        };
    }

    /**
     * A generic subject for a tag-only ask: the tag path is made readable and put into the
     * "any" translation key.
     */
    private static class_2561 anyOf(String tagPath) {
        // The last path segment of the tag names the group.
        String readable = tagPath.substring(tagPath.lastIndexOf('/') + 1).replace('_', ' ');
        // For a tag path "a/b_c", lastIndexOf finds the slash and the readable part is "b c". A
        // path with no slash is used whole, because lastIndexOf returns -1 and substring starts at
        // 0.
        return class_2561.method_43469("quest.village-master.subject.any", readable);
    }

    /**
     * The concrete stacks a delivery asks for. For a tag ask this samples up to
     * {@link QuestOverview#MAX_WANTED} members of the tag's holder set.
     */
    private static List<class_1799> wantedOf(QuestObjective objective) {
        // Only deliveries list wanted stacks. A single item gives one stack. A tag gives up to
        // MAX_WANTED (6) stacks, taken in the order of the holder set found in
        // class_7923.field_41178. A tag that isn't found gives an empty list.
        if (!(objective instanceof QuestObjective.Deliver deliver)) {
            return List.of();
        }
        if (deliver.item().isPresent()) {
            return List.of(new class_1799(deliver.item().get()));
        }
        return deliver.tag()
                .flatMap(tag -> class_7923.field_41178.method_46733(tag))
                .map(set -> set.method_40239()
                        .limit(QuestOverview.MAX_WANTED)
                        .map(entry -> new class_1799(entry.comp_349()))
                        .toList())
                .orElse(List.of());
    }

    private static QuestOverview.ActiveLine activeLine(class_3222 player, Settlement settlement,
                                                       ActiveQuest quest, QuestTemplate template) {
        // check supplies both the ready flag and the blocking message key. The line's id here is
        // the template id, unlike an offer line's.
        QuestObjective objective = template.objective();
        QuestObjectives.HandIn handIn = QuestObjectives.check(player, settlement, quest, objective);
        QuestOverview.QuestLine line = line(quest.template().toString(), template);
        return new QuestOverview.ActiveLine(line, progress(player, quest, settlement, objective),
                handIn.ready(), handIn.messageKey(), targetHint(player, quest));
    }

    private static int progress(class_3222 player, ActiveQuest quest,
                                Settlement settlement, QuestObjective objective) {
        // Deliveries count what the player carries; the rest use the quest's stored progress.
        if (objective instanceof QuestObjective.Deliver deliver) {
            // Capped at the requested count, so carrying 40 matching items against a count of 32
            // shows 32.
            return Math.min(deliver.count(), QuestObjectives.countMatching(player, deliver));
        }
        // Only progress slot 0 is shown for non-delivery objectives.
        return quest.progressOf(0);
    }

    private static Optional<QuestOverview.TargetHint> targetHint(class_3222 player, ActiveQuest quest) {
        return quest.target().map(target -> {
            class_2338 at = player.method_24515();
            // Horizontal distance only, truncated toward zero. A target 30 blocks east and 40
            // south reads as 50, whatever the height difference.
            int distance = (int) Math.sqrt(
                    Math.pow(target.method_10263() - at.method_10263(), 2)
                            + Math.pow(target.method_10260() - at.method_10260(), 2));
            return new QuestOverview.TargetHint(target.method_10263(), target.method_10260(), distance);
        });
    }

    /** Up to four offers still locked for the player, with the reputation each needs. */
    private static List<QuestOverview.LockedLine> lockedLines(Settlement settlement,
                                                              ResidentRecord resident,
                                                              UUID player, long now) {
        // Walks the locked offers in the order Quests returns them and stops after MAX_LOCKED (4).
        // Each line's rank is what QuestRank.of gives for the template's minimum reputation.
        List<QuestOverview.LockedLine> lines = new ArrayList<>();
        for (QuestOffers.Offer offer : Quests.lockedOffers(settlement, resident, player, now)) {
            if (lines.size() >= QuestOverview.MAX_LOCKED) {
                break;
            }
            int at = offer.template().minReputation();
            lines.add(new QuestOverview.LockedLine(
                    offer.template().titleKey(), at, QuestRank.of(at).translationKey()));
        }
        return lines;
    }
}
