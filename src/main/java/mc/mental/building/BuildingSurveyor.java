/*
 * Handles surveyor's rod clicks and client requests to register or unregister buildings. A plain
 * click stores a first corner per player, and the second click makes a box from both corners. A
 * sneaking click runs enclosure detection instead. Either way, sendSurvey checks the box's size,
 * loading and distance, and buildSurvey tallies the box and validates each player-registrable type
 * against the settlement found there. Register and unregister requests are rate limited,
 * rechecked, and answered with a fresh survey carrying a result message. Three per-player maps
 * hold this state and are cleared on disconnect.
 */
package mc.mental.building;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import mc.mental.item.ModItems;
import mc.mental.network.BuildingPayloads;
import mc.mental.placement.PlacementIssue;
import mc.mental.settlement.Settlement;
import mc.mental.settlement.SettlementError;
import mc.mental.settlement.SettlementManager;
import mc.mental.settlement.SettlementResult;

import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3341;
import net.minecraft.class_5321;

/**
 * Server side of the surveyor's rod: bounds selection by clicking blocks, surveys sent to the
 * client, and building registration/unregistration requests from the client.
 * Every C2S request is re-validated on the server.
 */
public final class BuildingSurveyor {
    private static final String KEY = "building.village-master.";
    /**
     * Largest allowed distance in blocks from the player to the nearest point of the bounds, as
     * measured by isNear.
     */
    private static final double MAX_DISTANCE = 64.0;
    /**
     * Minimum gap in game ticks between a player's accepted register or unregister requests.
     */
    private static final int MIN_TICKS_BETWEEN_ACTIONS = 5;

    /**
     * Each player's pending first corner. It stays until the second click, a sneaking click,
     * clearSelection or disconnect.
     */
    private static final Map<UUID, Corner> firstCorners = new HashMap<>();
    /**
     * Game time of each player's last accepted request, read and written only by rateLimited.
     */
    private static final Map<UUID, Long> lastAction = new HashMap<>();
    // Most recently surveyed bounds per player.
    private static final Map<UUID, class_3341> lastSelection = new HashMap<>();

    /**
     * The dimension is stored with the corner so that a second click in another dimension starts a
     * new selection instead of pairing.
     */
    private record Corner(class_5321<class_1937> dimension, class_2338 pos) {
    }

    private BuildingSurveyor() {
    }

    /**
     * Must run once during setup. The payload types are registered before the receivers that use
     * them, then the disconnect cleanup and the rod click hook are installed.
     */
    public static void register() {
        PayloadTypeRegistry.playS2C().register(BuildingPayloads.Survey.TYPE, BuildingPayloads.Survey.CODEC);
        PayloadTypeRegistry.playC2S().register(BuildingPayloads.Register.TYPE, BuildingPayloads.Register.CODEC);
        PayloadTypeRegistry.playC2S().register(BuildingPayloads.Unregister.TYPE, BuildingPayloads.Unregister.CODEC);
        ServerPlayNetworking.registerGlobalReceiver(BuildingPayloads.Register.TYPE, (payload, context) ->
                handleRegister(context.player(), payload));
        ServerPlayNetworking.registerGlobalReceiver(BuildingPayloads.Unregister.TYPE, (payload, context) ->
                handleUnregister(context.player(), payload));

        // Drops all three per-player entries so the maps keep nothing for players who have left.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            firstCorners.remove(handler.method_32311().method_5667());
            lastAction.remove(handler.method_32311().method_5667());
            lastSelection.remove(handler.method_32311().method_5667());
        });

        // Right-clicking a block with the surveyor's rod in the main hand selects corners or detects an enclosure.
        UseBlockCallback.EVENT.register((player, level, hand, hit) -> {
            // Clicks that are not main-hand rod use return field_5811 untouched. On the client the
            // same result is returned, so all the work happens on the server.
            if (hand != class_1268.field_5808 || !player.method_6047().method_31574(ModItems.SURVEYORS_ROD)) {
                return class_1269.field_5811;
            }
            if (level.method_8608()) {
                return class_1269.field_5811;
            }
            if (player instanceof class_3222 serverPlayer) {
                // The third argument becomes onUseBlock's sneaking flag, which chooses detection
                // over corner selection.
                onUseBlock(serverPlayer, hit.method_17777(), serverPlayer.method_5715());
            }
            return class_1269.field_5812;
        });
    }

    /**
     * A sneaking click discards any pending corner before reporting the detection result.
     * Otherwise the first click stores a corner and the second surveys the box between the two
     * corners.
     */
    public static void onUseBlock(class_3222 player, class_2338 pos, boolean sneaking) {
        if (sneaking) {
            BuildingSurvey.Detection detection = BuildingSurvey.detectEnclosure(player.method_51469(), pos);
            firstCorners.remove(player.method_5667());
            switch (detection) {
                case BuildingSurvey.Detection.Found found -> sendSurvey(player, found.bounds(), true, Optional.empty());
                case BuildingSurvey.Detection.NotFound notFound -> {
                    // Clicking something that is neither a bed nor a door only reports the cleared selection.
                    boolean detectable = !notFound.reasonKey().endsWith("not_bed_or_door");
                    player.method_7353(class_2561.method_43471(detectable
                            ? notFound.reasonKey() : KEY + "selection.cleared")
                            .method_27692(detectable ? class_124.field_1054 : class_124.field_1080), true);
                }
            }
            return;
        }

        Corner first = firstCorners.get(player.method_5667());
        // A missing corner or a corner from another dimension is replaced by this click instead of
        // being paired with it.
        if (first == null || first.dimension() != player.method_51469().method_27983()) {
            firstCorners.put(player.method_5667(),
                    new Corner(player.method_51469().method_27983(), pos.method_10062()));
            player.method_7353(class_2561.method_43469(KEY + "selection.first",
                    pos.method_23854()).method_27692(class_124.field_1075), true);
            return;
        }

        firstCorners.remove(player.method_5667());
        // The box covers both corners inclusively in whichever order they were clicked. For
        // example, (5,70,2) and (1,64,8) give x 1 to 5, y 64 to 70 and z 2 to 8.
        class_3341 bounds = class_3341.method_34390(first.pos(), pos);
        sendSurvey(player, bounds, false, Optional.empty());
    }

    public static void clearSelection(class_3222 player) {
        firstCorners.remove(player.method_5667());
        player.method_7353(class_2561.method_43471(KEY + "selection.cleared")
                .method_27692(class_124.field_1080), true);
    }

    /**
     * Empty for a player who has not surveyed anything since joining.
     */
    public static Optional<class_3341> lastSelection(UUID player) {
        return Optional.ofNullable(lastSelection.get(player));
    }

    /**
     * Records the bounds first, then rejects boxes that are too large, not fully loaded or too far
     * away. It also sends nothing to a client that cannot receive the survey payload.
     */
    private static void sendSurvey(class_3222 player, class_3341 bounds, boolean autoDetected,
                                   Optional<class_2561> message) {
        lastSelection.put(player.method_5667(), bounds);
        class_3218 level = player.method_51469();
        int maxSide = Math.max(bounds.method_35414(), Math.max(bounds.method_14660(), bounds.method_14663()));
        // The volume is multiplied in long to avoid int overflow. For example, 128x128x10 =
        // 163,840 passes the side cap but fails the cell cap.
        long cells = (long) bounds.method_35414() * bounds.method_14660() * bounds.method_14663();
        if (maxSide > 128 || cells > 150_000) {
            player.method_7353(class_2561.method_43469(KEY + "selection.too_large", 128, 150_000)
                    .method_27692(class_124.field_1061), false);
            return;
        }
        if (!BuildingSurvey.isLoaded(level, bounds) || !isNear(player, bounds)) {
            player.method_7353(class_2561.method_43471(KEY + "survey.not_loaded")
                    .method_27692(class_124.field_1061), true);
            return;
        }
        if (!ServerPlayNetworking.canSend(player, BuildingPayloads.Survey.TYPE)) {
            return;
        }

        ServerPlayNetworking.send(player, buildSurvey(player, bounds, autoDetected, message));
    }

    /**
     * Builds the payload used both for plain surveys and for request replies. existing is the
     * first building in the settlement found for the box whose bounds pass the method_14657 test
     * against it.
     */
    static BuildingPayloads.Survey buildSurvey(class_3222 player, class_3341 bounds, boolean autoDetected,
                                               Optional<class_2561> message) {
        class_3218 level = player.method_51469();
        SettlementManager manager = SettlementManager.get(level.method_8503());
        SurveyCounts counts = BuildingSurvey.survey(level, bounds);
        Optional<Settlement> settlement = manager.findAt(level, bounds.method_22874());
        Optional<BuildingRecord> existing = settlement
                .flatMap(s -> s.buildings().values().stream()
                        .filter(b -> b.bounds().method_14657(bounds))
                        .findFirst());

        List<BuildingPayloads.TypeValidation> validations = new ArrayList<>();
        for (BuildingType type : BuildingType.PLAYER_REGISTRABLE) {
            // Without a settlement, the type requirements are checked as if the town hall level
            // were 1.
            int townHallLevel = settlement.map(Settlement::level).orElse(1);
            List<PlacementIssue> issues = new ArrayList<>(BuildingValidator.validate(type, counts, townHallLevel));
            // The settlement issue is placed first in the list. The manager's placement check runs
            // only when no existing building matched, so resurveying a registered box does not
            // report it.
            if (settlement.isEmpty()) {
                issues.addFirst(BuildingValidator.error("no_settlement"));
            } else if (existing.isEmpty()) {
                manager.validateBuilding(settlement.get().id(), bounds)
                        .ifPresent(e -> issues.addFirst(PlacementIssue.fullKeyError(e.translationKey(), e.args())));
            }
            validations.add(new BuildingPayloads.TypeValidation(type, issues));
        }

        // Without a settlement, the name is an empty string and the administer flag is false.
        return new BuildingPayloads.Survey(bounds, settlement.map(Settlement::id),
                settlement.map(Settlement::name).orElse(""), counts, validations,
                existing.map(b -> new BuildingPayloads.Existing(b.id(), b.type(), b.bounds())),
                autoDetected, settlement.map(s -> manager.canAdminister(player, s)).orElse(false),
                message);
    }

    /**
     * Requests that fail the rate limit, type, size, distance or loading checks are dropped
     * without any reply. Every other request gets a fresh survey whose message gives the outcome.
     */
    private static void handleRegister(class_3222 player, BuildingPayloads.Register payload) {
        if (rateLimited(player) || !BuildingType.PLAYER_REGISTRABLE.contains(payload.buildingType())) {
            return;
        }
        class_3218 level = player.method_51469();
        class_3341 bounds = payload.bounds();
        // Re-check the size caps server-side: a hostile client must not submit a giant volume.
        int maxSide = Math.max(bounds.method_35414(), Math.max(bounds.method_14660(), bounds.method_14663()));
        long cells = (long) bounds.method_35414() * bounds.method_14660() * bounds.method_14663();
        if (maxSide > 128 || cells > 150_000 || !isNear(player, bounds)
                || !BuildingSurvey.isLoaded(level, bounds)) {
            return;
        }

        SettlementManager manager = SettlementManager.get(level.method_8503());
        Optional<Settlement> settlement = manager.findAt(level, bounds.method_22874());
        class_2561 message;
        if (settlement.isEmpty()) {
            message = class_2561.method_43471(KEY + "issue.no_settlement");
        } else if (!manager.canAdminister(player, settlement.get())) {
            message = class_2561.method_43471("screen.village-master.settlement.no_permission");
        } else {
            // Re-run the validation on a fresh survey; the client's view is not trusted.
            List<PlacementIssue> issues = BuildingValidator.validate(payload.buildingType(),
                    BuildingSurvey.survey(level, bounds), settlement.get().level());
            if (BuildingValidator.hasErrors(issues)) {
                // Only the first issue is shown, and hasErrors decides whether the issues block
                // registration.
                message = class_2561.method_43469(KEY + "register.invalid", issues.getFirst().message());
            } else {
                message = switch (manager.registerBuilding(settlement.get().id(), payload.buildingType(),
                        bounds, level.method_8510())) {
                    case SettlementResult.Success(BuildingRecord record) ->
                            class_2561.method_43469(KEY + "register.done",
                                    class_2561.method_43471(record.type().translationKey()),
                                    settlement.get().name());
                    case SettlementResult.Failure(SettlementError error) ->
                            class_2561.method_43469(error.translationKey(), error.args().toArray());
                };
            }
        }
        ServerPlayNetworking.send(player, buildSurvey(player, bounds, false, Optional.of(message)));
    }

    /**
     * The building is looked up by the ids in the payload, and the distance check uses the stored
     * bounds rather than any bounds from the client.
     */
    private static void handleUnregister(class_3222 player, BuildingPayloads.Unregister payload) {
        if (rateLimited(player)) {
            return;
        }
        class_3218 level = player.method_51469();
        SettlementManager manager = SettlementManager.get(level.method_8503());
        Optional<Settlement> settlement = manager.get(payload.settlement());
        // A null from buildings().get becomes an empty Optional through map, so an unknown
        // building id is dropped.
        Optional<BuildingRecord> building = settlement.map(s -> s.buildings().get(payload.building()));
        if (settlement.isEmpty() || building.isEmpty() || !isNear(player, building.get().bounds())) {
            return;
        }

        class_2561 message;
        if (!manager.canAdminister(player, settlement.get())) {
            message = class_2561.method_43471("screen.village-master.settlement.no_permission");
        } else {
            message = switch (manager.unregisterBuilding(settlement.get().id(), payload.building())) {
                case SettlementResult.Success(BuildingRecord record) ->
                        class_2561.method_43469(KEY + "unregister.done",
                                class_2561.method_43471(record.type().translationKey()));
                case SettlementResult.Failure(SettlementError error) ->
                        class_2561.method_43469(error.translationKey(), error.args().toArray());
            };
        }
        // The reply surveys the building's stored bounds, so the client sees the area as it stands
        // after the request.
        ServerPlayNetworking.send(player, buildSurvey(player, building.get().bounds(), false, Optional.of(message)));
    }

    /**
     * Clamps the player's position into the box to find the nearest point, then compares the
     * straight-line distance with MAX_DISTANCE. The +1.0 covers the full far block, and a player
     * inside the box is at distance 0. For example, with a box spanning x 0 to 9 and the player at
     * x 80, the nearest x is 10.0, which is 70 away.
     */
    private static boolean isNear(class_3222 player, class_3341 bounds) {
        class_243 closest = new class_243(
                Math.clamp(player.method_23317(), bounds.method_35415(), bounds.method_35418() + 1.0),
                Math.clamp(player.method_23318(), bounds.method_35416(), bounds.method_35419() + 1.0),
                Math.clamp(player.method_23321(), bounds.method_35417(), bounds.method_35420() + 1.0));
        return player.method_19538().method_1022(closest) <= MAX_DISTANCE;
    }

    /**
     * Rejects a request that arrives fewer than five ticks after the last accepted one, and a
     * rejected request does not move the timestamp. For example, if the last request was at 100,
     * 104 is refused and 105 passes. If game time is below the stored value, the request passes
     * and resets the timestamp.
     */
    private static boolean rateLimited(class_3222 player) {
        long now = player.method_51469().method_8510();
        Long last = lastAction.get(player.method_5667());
        if (last != null && now >= last && now - last < MIN_TICKS_BETWEEN_ACTIONS) {
            player.method_7353(class_2561.method_43471(KEY + "too_fast")
                    .method_27692(class_124.field_1054), true);
            return true;
        }
        lastAction.put(player.method_5667(), now);
        return false;
    }
}
