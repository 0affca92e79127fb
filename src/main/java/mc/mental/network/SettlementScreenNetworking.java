/*
 * Serves the settlement screen on the server: it registers one outgoing overview packet and seven
 * incoming request and action packets, and answers each with a freshly built SettlementOverview.
 * Every incoming handler follows the same order: a per-player tick cooldown, then the view gate in
 * canView, then (for actions) an administer check, then the change, then a re-read of the
 * settlement and a reply carrying a feedback message. build assembles the overview from nested
 * helpers (assets, housing, labour, realm, military, neighbours, construction), which read live
 * server state and fall back to placeholder values such as -1 when a level or live work data is
 * unavailable. Two static maps keyed by player id hold the cooldown state and are cleared on
 * disconnect.
 */
package mc.mental.network;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.BiFunction;

import mc.mental.blueprint.BlueprintDefinition;
import mc.mental.blueprint.BlueprintManager;
import mc.mental.blueprint.MaterialRequirement;
import mc.mental.building.BuildingRecord;
import mc.mental.building.BuildingType;
import mc.mental.building.SettlementStock;
import mc.mental.building.Storehouses;
import mc.mental.compat.VersionCompat;
import mc.mental.config.SettlementConfig;
import mc.mental.construction.ConstructionProject;
import mc.mental.construction.ConstructionSites;
import mc.mental.construction.ConstructionStatus;
import mc.mental.food.HouseholdMeals;
import mc.mental.household.FoodState;
import mc.mental.household.HouseholdRecord;
import mc.mental.job.JobPolicy;
import mc.mental.job.JobType;
import mc.mental.job.Labour;
import mc.mental.job.WorkerController;
import mc.mental.job.Workers;
import mc.mental.market.MarketStock;
import mc.mental.military.Equipment;
import mc.mental.military.MilitaryRecord;
import mc.mental.military.MilitaryStance;
import mc.mental.military.Militia;
import mc.mental.network.SettlementScreenPayloads.CancelConstruction;
import mc.mental.network.SettlementScreenPayloads.Overview;
import mc.mental.network.SettlementScreenPayloads.Rename;
import mc.mental.network.SettlementScreenPayloads.RequestOverview;
import mc.mental.network.SettlementScreenPayloads.SetJobMax;
import mc.mental.network.SettlementScreenPayloads.SetStance;
import mc.mental.network.SettlementScreenPayloads.SetWar;
import mc.mental.network.SettlementScreenPayloads.Upgrade;
import mc.mental.population.Approval;
import mc.mental.population.ImmigrationRules;
import mc.mental.population.Morale;
import mc.mental.population.Population;
import mc.mental.progress.TownHallLevel;
import mc.mental.progress.TownHallUpgrades;
import mc.mental.settlement.Settlement;
import mc.mental.settlement.SettlementError;
import mc.mental.settlement.SettlementManager;
import mc.mental.settlement.SettlementResult;
import mc.mental.simulation.SimulationLod;
import mc.mental.storage.SettlementResourceIndex;
import mc.mental.village.LandmarkRecord;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1309;
import net.minecraft.class_1792;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

/**
 * Pushes one settlement's full overview to the settlement screen and handles the
 * screen's requests and actions. A server-side view gate (membership/role, admin
 * rights, or being within the view radius of the town hall) is re-checked for
 * every request, plus a per-player rate limit. Actions go through
 * {@link SettlementManager#canAdminister}.
 */
public final class SettlementScreenNetworking {
    /** translation-key prefix for feedback messages. */
    private static final String KEY = "screen.village-master.settlement.";
    /**
     * Distance limit passed to the check against the town hall position in canView; it only
     * matters for players who are neither members nor administrators.
     */
    private static final double VIEW_DISTANCE = 32.0;
    /** At most two overview requests per second. */
    private static final int MIN_TICKS_BETWEEN_REQUESTS = 10;
    /**
     * Divisor that turns the difference between game times into whole days for the founding age in
     * build.
     */
    private static final long TICKS_PER_DAY = 24000L;
    /** Neighbours farther away than this (in blocks) are only listed when at war. */
    private static final int NEIGHBOUR_RANGE = 1000;
    /**
     * Player id to the tick of that player's last accepted overview request; rejected requests
     * leave the entry unchanged, so the cooldown is measured from the last request that went
     * through.
     */
    private static final Map<UUID, Long> lastRequestTick = new HashMap<>();

    /**
     * Holds only static members, so no instances are created.
     */
    private SettlementScreenNetworking() {
    }

    /**
     * Payload types have to be registered before receivers for them are attached, so all eight
     * registrations come first; only the Overview type goes server to client.
     */
    public static void register() {
        // Registered as server-to-client because open and every handler reply with this packet.
        PayloadTypeRegistry.playS2C().register(Overview.TYPE, Overview.CODEC);
        PayloadTypeRegistry.playC2S().register(RequestOverview.TYPE, RequestOverview.CODEC);
        PayloadTypeRegistry.playC2S().register(Rename.TYPE, Rename.CODEC);
        PayloadTypeRegistry.playC2S().register(SetJobMax.TYPE, SetJobMax.CODEC);
        PayloadTypeRegistry.playC2S().register(CancelConstruction.TYPE, CancelConstruction.CODEC);
        PayloadTypeRegistry.playC2S().register(Upgrade.TYPE, Upgrade.CODEC);
        PayloadTypeRegistry.playC2S().register(SetStance.TYPE, SetStance.CODEC);
        PayloadTypeRegistry.playC2S().register(SetWar.TYPE, SetWar.CODEC);
        // Each receiver passes the sending player and the decoded payload to its handler; the
        // handlers re-check permissions themselves and do not rely on what the client shows.
        ServerPlayNetworking.registerGlobalReceiver(Upgrade.TYPE,
                (payload, context) -> handleUpgrade(context.player(), payload));
        ServerPlayNetworking.registerGlobalReceiver(SetStance.TYPE,
                (payload, context) -> handleSetStance(context.player(), payload));
        ServerPlayNetworking.registerGlobalReceiver(SetWar.TYPE,
                (payload, context) -> handleSetWar(context.player(), payload));
        ServerPlayNetworking.registerGlobalReceiver(CancelConstruction.TYPE,
                (payload, context) -> handleCancelConstruction(context.player(), payload));
        ServerPlayNetworking.registerGlobalReceiver(SetJobMax.TYPE,
                (payload, context) -> handleSetJobMax(context.player(), payload));
        ServerPlayNetworking.registerGlobalReceiver(RequestOverview.TYPE,
                (payload, context) -> handleRequest(context.player(), payload));
        ServerPlayNetworking.registerGlobalReceiver(Rename.TYPE,
                (payload, context) -> handleRename(context.player(), payload));
        // Drops both cooldown entries using the same id that rateLimited stores, so the maps keep
        // entries only for connected players and a reconnect starts with no cooldown.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            lastRequestTick.remove(handler.method_32311().method_5667());
            lastActionTick.remove(handler.method_32311().method_5667());
        });
    }

    /** Pushes the initial overview; returns whether the client can handle it. */
    public static boolean open(final class_3222 player, final Settlement settlement) {
        // When the client has not registered the Overview channel, nothing is sent and false is
        // returned so the caller can react.
        if (!ServerPlayNetworking.canSend(player, Overview.TYPE)) {
            return false;
        }
        // open is the only sender that passes true; every later refresh passes false.
        ServerPlayNetworking.send(player, new Overview(true, build(player, settlement)));
        return true;
    }

    /**
     * Answers a client refresh. Requests inside the cooldown, for unknown settlements, or failing
     * canView are dropped with no reply.
     */
    private static void handleRequest(final class_3222 player, final RequestOverview payload) {
        if (rateLimited(lastRequestTick, player, MIN_TICKS_BETWEEN_REQUESTS)) {
            return;
        }
        // The settlement id comes from the client, so the lookup can be empty; the filter hides
        // settlements the player may not see without telling them whether the settlement exists.
        SettlementManager.get(player.method_51469().method_8503()).get(payload.settlement())
                .filter(settlement -> canView(player, settlement))
                .ifPresent(settlement -> ServerPlayNetworking.send(player,
                        new Overview(false, build(player, settlement))));
    }

    /**
     * Renames under the shared action cooldown but stays silent when throttled, unlike the other
     * actions, which send the too_fast message.
     */
    private static void handleRename(final class_3222 player, final Rename payload) {
        if (rateLimited(lastActionTick, player, MIN_TICKS_BETWEEN_REQUESTS)) {
            return;
        }
        SettlementManager manager = SettlementManager.get(player.method_51469().method_8503());
        Optional<Settlement> settlement = manager.get(payload.settlement())
                .filter(value -> canView(player, value));
        // A player who fails the view gate gets no reply; one who can view but not administer
        // still gets the overview along with a no_permission message.
        if (settlement.isEmpty()) {
            return;
        }
        class_2561 message;
        if (!manager.canAdminister(player, settlement.get())) {
            message = class_2561.method_43471(KEY + "no_permission");
        } else {
            // Read before renaming because the success message shows both the old and the new
            // name.
            String oldName = settlement.get().name();
            // The switch covers the Success and Failure record patterns of SettlementResult; on
            // failure the error's translation key and arguments become the message.
            message = switch (manager.rename(settlement.get().id(), payload.name())) {
                case SettlementResult.Success<Settlement>(Settlement renamed) ->
                        class_2561.method_43469(KEY + "renamed", oldName, renamed.name());
                case SettlementResult.Failure<Settlement>(SettlementError error) ->
                        class_2561.method_43469(error.translationKey(), error.args().toArray());
            };
        }
        // Push the refreshed overview so the header shows the new name.
        Settlement current = manager.get(payload.settlement()).orElse(settlement.get());
        // Sends the re-read settlement with the message attached, so the screen shows the outcome
        // and the current state in one packet.
        ServerPlayNetworking.send(player, new Overview(false,
                build(player, current).withMessage(message)));
    }

    // --- Labour -------------------------------------------------------------------

    // Shared cooldown for the settlement actions.
    private static final int MIN_TICKS_BETWEEN_ACTIONS = 10;

    /**
     * Player id to the tick of the last accepted action. Rename, job limits, cancellation and
     * every act-based action share this map, so an upgrade sent 5 ticks after a rename is
     * rejected.
     */
    private static final Map<UUID, Long> lastActionTick = new HashMap<>();

    /**
     * Sets the worker cap of one job type. It repeats the gate sequence inline rather than going
     * through act, but in the same order.
     */
    private static void handleSetJobMax(final class_3222 player, final SetJobMax payload) {
        // The too_fast message is sent with true as the second argument, the same way in every
        // throttled action.
        if (rateLimited(lastActionTick, player, MIN_TICKS_BETWEEN_ACTIONS)) {
            player.method_7353(class_2561.method_43471("building.village-master.too_fast"), true);
            return;
        }
        SettlementManager manager = SettlementManager.get(player.method_51469().method_8503());
        Optional<Settlement> settlement = manager.get(payload.settlement()).filter(value -> canView(player, value));
        if (settlement.isEmpty()) {
            return;
        }
        class_2561 message;
        if (!manager.canAdminister(player, settlement.get())) {
            message = class_2561.method_43471(KEY + "no_permission");
        } else {
            // Clamps the client value into 0..JobPolicy.MAX_WORKERS, so -3 becomes 0 and anything
            // above the cap becomes the cap; the message reports the clamped value, not the
            // requested one.
            int max = Math.clamp(payload.maxWorkers(), 0, JobPolicy.MAX_WORKERS);
            // Replaces only this job's policy inside the labour record, keeping its other
            // settings, through the manager's update function.
            manager.updateLabour(settlement.get().id(), labour -> labour.withPolicy(payload.job(),
                    labour.policy(payload.job()).withMaxWorkers(max)));
            message = class_2561.method_43469(KEY + "job.max_set",
                    class_2561.method_43471(payload.job().translationKey()), max);
        }
        // Re-reads the settlement so the reply shows the new limit; if the lookup is empty, the
        // snapshot taken before the change is used.
        Settlement current = manager.get(payload.settlement()).orElse(settlement.get());
        ServerPlayNetworking.send(player, new Overview(false,
                build(player, current).withMessage(message)));
    }

    /**
     * Cancels the settlement's construction; ConstructionSites.cancel decides the outcome and
     * provides the translation key shown to the player.
     */
    private static void handleCancelConstruction(final class_3222 player, final CancelConstruction payload) {
        if (rateLimited(lastActionTick, player, MIN_TICKS_BETWEEN_ACTIONS)) {
            player.method_7353(class_2561.method_43471("building.village-master.too_fast"), true);
            return;
        }
        SettlementManager manager = SettlementManager.get(player.method_51469().method_8503());
        Optional<Settlement> settlement = manager.get(payload.settlement()).filter(value -> canView(player, value));
        if (settlement.isEmpty()) {
            return;
        }
        class_2561 message;
        if (!manager.canAdminister(player, settlement.get())) {
            message = class_2561.method_43471(KEY + "no_permission");
        } else {
            // Takes the settlement itself rather than a project id, so the request only says which
            // settlement to act on.
            ConstructionSites.Cancellation result = ConstructionSites.cancel(
                    player.method_51469().method_8503(), settlement.get());
            message = class_2561.method_43471(result.translationKey());
        }
        Settlement current = manager.get(payload.settlement()).orElse(settlement.get());
        ServerPlayNetworking.send(player, new Overview(false, build(player, current).withMessage(message)));
    }

    // --- Realm --------------------------------------------------------------------

    private static void handleUpgrade(final class_3222 player, final Upgrade payload) {
        // The upgrade itself checks requirements and materials; this lambda only turns its result
        // into a message.
        act(player, payload.settlement(), (manager, settlement) -> {
            TownHallUpgrades.Result result = TownHallUpgrades.upgrade(
                    player.method_51469().method_8503(), settlement);
            return class_2561.method_43471(result.translationKey());
        });
    }

    /**
     * Orders a military stance after two checks: the military must be unlocked, and a mustered
     * stance needs a camp.
     */
    private static void handleSetStance(final class_3222 player, final SetStance payload) {
        act(player, payload.settlement(), (manager, settlement) -> {
            if (!Militia.unlocked(settlement)) {
                // The required level is passed as a message argument so the screen can say which
                // town hall level unlocks the military.
                return class_2561.method_43469(KEY + "military.locked", TownHallLevel.MILITARY_LEVEL);
            }
            MilitaryStance stance = payload.stance();
            if (stance.isMustered() && Militia.camp(settlement).isEmpty()) {
                return class_2561.method_43471(KEY + "military.no_camp");
            }
            // The ordering player's id is passed along with the order.
            Militia.order(player.method_51469().method_8503(), settlement, stance,
                    Optional.of(player.method_5667()));
            return class_2561.method_43469(KEY + "military.ordered",
                    class_2561.method_43471(stance.translationKey()));
        });
    }

    /**
     * Declares war on another settlement or makes peace with it, depending on payload.atWar().
     */
    private static void handleSetWar(final class_3222 player, final SetWar payload) {
        act(player, payload.settlement(), (manager, settlement) -> {
            if (!Militia.unlocked(settlement)) {
                return class_2561.method_43469(KEY + "military.locked", TownHallLevel.MILITARY_LEVEL);
            }
            Optional<Settlement> other = manager.get(payload.other());
            // Rejects a target id that is unknown or equal to the acting settlement, so a
            // settlement never goes to war with itself.
            if (other.isEmpty() || other.get().id().equals(settlement.id())) {
                return class_2561.method_43471(KEY + "military.unknown_settlement");
            }
            MinecraftServer server = player.method_51469().method_8503();
            // Both calls report whether anything changed; declaring war on a settlement already at
            // war, for example, gives false and the war_unchanged message.
            boolean changed = payload.atWar()
                    ? Militia.declareWar(server, settlement, other.get())
                    : Militia.makePeace(server, settlement, other.get());
            if (!changed) {
                return class_2561.method_43469(KEY + "military.war_unchanged", other.get().name());
            }
            return class_2561.method_43469(KEY + (payload.atWar() ? "military.war_declared" : "military.peace_made"),
                    other.get().name());
        });
    }

    /**
     * Validates permission and rate limit for an admin action on a settlement the
     * player can view, then answers with the refreshed overview (new message).
     */
    private static void act(final class_3222 player, final UUID settlementId,
                            final BiFunction<SettlementManager, Settlement, class_2561> action) {
        // The cooldown comes first, so throttled calls cost no lookup and do not move the cooldown
        // window.
        if (rateLimited(lastActionTick, player, MIN_TICKS_BETWEEN_ACTIONS)) {
            player.method_7353(class_2561.method_43471("building.village-master.too_fast"), true);
            return;
        }
        SettlementManager manager = SettlementManager.get(player.method_51469().method_8503());
        Optional<Settlement> settlement = manager.get(settlementId).filter(value -> canView(player, value));
        if (settlement.isEmpty()) {
            return;
        }
        // The action runs only for administrators; everyone else who passes the view gate gets the
        // no_permission message and no state changes.
        class_2561 message = manager.canAdminister(player, settlement.get())
                ? action.apply(manager, settlement.get())
                : class_2561.method_43471(KEY + "no_permission");
        // Re-reads after the action so that changes such as a new level or stance show in the
        // reply; the earlier snapshot is used only when the lookup is empty.
        Settlement current = manager.get(settlementId).orElse(settlement.get());
        ServerPlayNetworking.send(player, new Overview(false,
                build(player, current).withMessage(message)));
    }

    // --- View gate & building -------------------------------------------------------

    /** A member or an admin may always view; anyone else within the view radius. */
    static boolean canView(final class_3222 player, final Settlement settlement) {
        // Any role in the settlement or administer rights is enough, whatever the distance or
        // dimension.
        if (settlement.roleOf(player.method_5667()).isPresent()
                || SettlementManager.get(player.method_51469().method_8503()).canAdminister(player, settlement)) {
            return true;
        }
        // Otherwise the player's dimension must match the settlement's, and the distance check
        // against the town hall position must pass with VIEW_DISTANCE.
        return player.method_51469().method_27983().method_29177().equals(settlement.dimension())
                && player.method_19538().method_24802(settlement.townHallPos().method_46558(), VIEW_DISTANCE);
    }

    /**
     * Builds the complete overview sent to the screen; the message slot is left empty here and
     * handlers fill it with withMessage.
     */
    static SettlementOverview build(final class_3222 player, final Settlement settlement) {
        MinecraftServer server = player.method_51469().method_8503();
        // The founder is shown by cached name, or by the first 8 characters of the UUID when no
        // name is cached, and as "-" when the settlement has no founder.
        String founder = settlement.founder()
                .map(id -> VersionCompat.cachedName(server, id)
                        .orElseGet(() -> id.toString().substring(0, 8)))
                .orElse("-");
        // Integer division gives whole days, for example 50000 ticks is 2 days; a negative
        // difference such as -30000 gives -1, which the max turns into 0.
        long age = Math.max(0L, (server.method_30002().method_8510() - settlement.createdGameTime())
                / TICKS_PER_DAY);
        return new SettlementOverview(
                settlement.id(),
                settlement.name(),
                settlement.status(),
                settlement.territory().primary().radius(),
                settlement.townHallPos(),
                new SettlementOverview.Founding(founder, age),
                settlement.stats(),
                SettlementManager.get(server).canAdminister(player, settlement),
                settlement.townHallProject().map(project -> construction(server, settlement, project)),
                assets(server, settlement),
                Optional.empty());
    }

    /**
     * Counts residences, sorts beds into those inside a residence and those outside any residence,
     * counts storage buildings, and gathers the stock snapshot and the housing, labour and realm
     * views.
     */
    private static SettlementOverview.Assets assets(final MinecraftServer server,
                                                    final Settlement settlement) {
        List<BuildingRecord> residences = settlement.buildings().values().stream()
                .filter(building -> building.type() == BuildingType.RESIDENCE).toList();
        int residenceBeds = 0;
        int unregisteredBeds = 0;
        for (LandmarkRecord landmark : settlement.landmarks().values()) {
            if (landmark.type() != LandmarkRecord.Type.BED) {
                continue;
            }
            // A bed counts as a residence bed if any residence contains its position, and is
            // counted once even when residences overlap.
            if (residences.stream().anyMatch(residence -> residence.contains(landmark.pos()))) {
                residenceBeds++;
            } else {
                unregisteredBeds++;
            }
        }
        // Material stores plus granaries, so a settlement with 2 material stores and 1 granary
        // reports 3.
        int warehouses = Storehouses.materialStores(settlement).size()
                + (int) settlement.buildings().values().stream()
                .filter(building -> building.type() == BuildingType.GRANARY).count();
        // The stock computation is given the line cap, so the stock lines it returns are bounded
        // by MAX_STOCK_LINES.
        SettlementStock.Snapshot stock = SettlementStock.compute(server, settlement,
                SettlementOverview.Assets.MAX_STOCK_LINES);
        SettlementOverview.Storage storage = new SettlementOverview.Storage(warehouses, stock.containers(),
                stock.warehousesNotLoaded(), stock.lines().stream()
                .map(line -> new SettlementOverview.StockLine(line.item(), line.count())).toList());
        return new SettlementOverview.Assets(residences.size(), residenceBeds, unregisteredBeds,
                storage, housing(server, settlement), labour(settlement), realm(server, settlement));
    }

    /**
     * Builds household lines and settlement-wide housing, food and approval figures; the totals
     * always cover every household, while the line list is capped.
     */
    private static SettlementOverview.Housing housing(final MinecraftServer server,
                                                      final Settlement settlement) {
        int starvingDays = SettlementConfig.get().starvingAfterDays;
        Map<UUID, Integer> bedsByResidence = new HashMap<>();
        // Maps each residence building id to its bed count so each household's beds can be looked
        // up by its home id.
        settlement.residences().forEach(residence -> bedsByResidence.put(residence.buildingId(), residence.beds()));
        int housed = 0;
        int overcrowded = 0;
        List<SettlementOverview.HouseholdLine> lines = new ArrayList<>();
        for (HouseholdRecord household : settlement.households()) {
            // A household with no home, or whose home id is not in the map, counts 0 beds.
            int beds = household.home().map(id -> bedsByResidence.getOrDefault(id, 0)).orElse(0);
            int children = (int) household.members().stream()
                    .map(settlement.residents()::get)
                    .filter(res -> res != null && res.child()).count();
            housed += household.members().size();
            // For example 5 members and 4 beds is overcrowded; any household without a home and
            // with members is overcrowded too, since it has 0 beds.
            if (household.members().size() > beds) {
                overcrowded++;
            }
            // Lines stop at MAX_LINES, but the loop continues so housed and overcrowded still
            // count every household.
            if (lines.size() < SettlementOverview.Housing.MAX_LINES) {
                lines.add(new SettlementOverview.HouseholdLine(
                        household.surnameKey(), household.members().size(), children, beds,
                        household.home().map(id -> id.toString().substring(0, 8)).orElse("-"),
                        household.food().status(starvingDays).ordinal(),
                        household.food().unfedDays(),
                        pantryOf(server, settlement, household)));
            }
        }
        int capacity = bedsByResidence.values().stream().mapToInt(Integer::intValue).sum();
        int need = settlement.households().stream()
                .mapToInt(h -> HouseholdMeals.dailyNeed(settlement, h)).sum();
        int hungry = (int) settlement.households().stream()
                .filter(h -> h.food().status(starvingDays) == FoodState.Status.HUNGRY).count();
        int starving = (int) settlement.households().stream()
                .filter(h -> h.food().status(starvingDays) == FoodState.Status.STARVING).count();
        SettlementOverview.FoodView food = new SettlementOverview.FoodView(
                HouseholdMeals.storedNutrition(server, settlement).orElse(-1),
                need, hungry, starving, marketFood(server, settlement));
        Approval.Result approval = Population.approval(server, settlement);
        SettlementOverview.PopulationView population = new SettlementOverview.PopulationView(
                approval.approval(),
                approval.factors().stream().limit(16).map(Approval.Factor::translationKey).toList(),
                approval.factors().stream().limit(16).map(Approval.Factor::value).toList(),
                Population.freeBeds(settlement),
                Population.immigrationBlocker(server, settlement, server.method_30002().method_8510(), false)
                        .map(ImmigrationRules.Blocker::translationKey).orElse(""),
                SimulationLod.of(server, settlement).translationKey());
        // The third value is the number of residents minus all household members, whether or not
        // those households have a home.
        return new SettlementOverview.Housing(settlement.households().size(), housed,
                settlement.residents().size() - housed, overcrowded, capacity, lines, food, population);
    }

    /** The pantry reading for one household; -1 when it is unavailable. */
    private static int pantryOf(final MinecraftServer server, final Settlement settlement,
                                final HouseholdRecord household) {
        // Resolves the settlement's dimension to a server level; a null result means the level is
        // unavailable and gives -1.
        class_3218 level = server.method_3847(class_5321.method_29179(class_7924.field_41223, settlement.dimension()));
        return level == null ? -1
                : MarketStock.pantry(level, settlement, household)
                        .map(MarketStock::nutrition).orElse(-1);
    }

    /** Nutrition stocked at the market stalls; -2 without a market, -1 when unavailable. */
    private static int marketFood(final MinecraftServer server, final Settlement settlement) {
        // NO_MARKET is checked before the level lookup, so a settlement without a market never
        // touches the world.
        if (!MarketStock.hasMarket(settlement)) {
            return SettlementOverview.FoodView.NO_MARKET;
        }
        class_3218 level = server.method_3847(class_5321.method_29179(class_7924.field_41223, settlement.dimension()));
        return level == null ? -1
                : MarketStock.stalls(level, settlement)
                        .map(market -> MarketStock.nutrition(market.values())).orElse(-1);
    }

    /**
     * Builds one line per job type: assigned workers, the policy cap, and how many of those are
     * active right now.
     */
    private static SettlementOverview.LabourView labour(final Settlement settlement) {
        Optional<Workers.SettlementWork> work = Workers.work(settlement.id());
        List<SettlementOverview.JobLine> jobs = new ArrayList<>();
        for (JobType job : JobType.values()) {
            List<Labour.WorkerAssignment> assigned = settlement.labour().workersOf(job);
            // A worker counts as active only if its controller has this job, belongs to a resident
            // assigned to this job, and is traveling or working; with no live work data every job
            // shows 0.
            int working = work.map(w -> (int) w.workers().stream()
                    .filter(c -> c.job == job && assigned.stream()
                            .anyMatch(a -> a.resident().equals(c.resident)))
                    .filter(c -> c.state() == WorkerController.State.TRAVELING
                            || c.state() == WorkerController.State.WORKING)
                    .count()).orElse(0);
            jobs.add(new SettlementOverview.JobLine(job, assigned.size(),
                    settlement.labour().policy(job).maxWorkers(), working));
        }
        // Adults minus all assignments, clamped at 0 where it is used, gives the idle adult count
        // shown to the player.
        int assignedAdults = settlement.labour().assignments().size();
        int loggingZones = (int) settlement.buildings().values().stream()
                .filter(b -> b.type() == BuildingType.LOGGING_ZONE).count();
        // Speed is sent as tenths of a block per second, so 4.36 becomes 44; with no live work the
        // whole view is zeros.
        SettlementOverview.TransportView transport = work
                .map(w -> new SettlementOverview.TransportView(w.transport().travelSeconds(),
                        w.transport().roadPercent(),
                        (int) Math.round(w.transport().blocksPerSecond() * 10.0)))
                .orElse(new SettlementOverview.TransportView(0, 0, 0));
        // Pace shows 100 when no live work data exists.
        int pace = work.map(w -> Morale.percent(w.pace())).orElse(100);
        return new SettlementOverview.LabourView(jobs,
                Math.max(0, settlement.stats().adults() - assignedAdults),
                loggingZones,
                (int) settlement.buildings().values().stream()
                        .filter(b -> b.type() == BuildingType.FIELD).count(),
                transport, pace);
    }

    /**
     * Describes the current level, the next upgrade when there is one, and the military section
     * once it is unlocked.
     */
    private static SettlementOverview.Realm realm(final MinecraftServer server,
                                                  final Settlement settlement) {
        // next is empty at the top level, and then no upgrade section is sent.
        Optional<SettlementOverview.Upgrade> upgrade = TownHallLevel.next(settlement.level())
                .map(step -> {
                    List<SettlementOverview.RequirementLine> requirements = TownHallLevel
                            .requirements(settlement, step).stream()
                            .map(req -> new SettlementOverview.RequirementLine(req.describe(), req.met()))
                            .toList();
                    Map<class_1792, Integer> stock =
                            TownHallUpgrades.stockOf(server, settlement, step);
                    // Each material line shows delivery capped at the requirement plus the raw
                    // stock, so 70 in stock against 64 needed shows 64/64 with 70 available.
                    List<SettlementOverview.MaterialLine> materials = step.materials().entrySet().stream()
                            .map(entry -> new SettlementOverview.MaterialLine(
                                    entry.getKey().method_63680(),
                                    entry.getKey(),
                                    Math.min(stock.getOrDefault(entry.getKey(), 0), entry.getValue()),
                                    entry.getValue(),
                                    stock.getOrDefault(entry.getKey(), 0)))
                            .toList();
                    // allMatch is true on an empty list, so a step with no materials counts as
                    // affordable.
                    boolean affordable = materials.stream()
                            .allMatch(SettlementOverview.MaterialLine::done);
                    return new SettlementOverview.Upgrade(step.level(), step.nameKey(),
                            TownHallLevel.unlocks(step.level()), requirements, materials, affordable);
                });
        Optional<SettlementOverview.Military> military = Militia.unlocked(settlement)
                ? Optional.of(military(server, settlement)) : Optional.empty();
        return new SettlementOverview.Realm(settlement.level(),
                TownHallLevel.nameKey(settlement.level()), upgrade, military);
    }

    /**
     * Summarises soldiers, training and equipment for the military section.
     */
    private static SettlementOverview.Military military(final MinecraftServer server,
                                                        final Settlement settlement) {
        MilitaryRecord record = settlement.military();
        List<Labour.WorkerAssignment> soldiers = settlement.labour().workersOf(JobType.SOLDIER);
        class_3218 level = server.method_3847(
                class_5321.method_29179(class_7924.field_41223, settlement.dimension()));
        int equipped = 0;
        for (Labour.WorkerAssignment soldier : soldiers) {
            // Equipment is counted only for soldiers whose entity resolves in the level as a
            // class_1309 instance; soldiers that do not resolve add nothing, so equipped can be
            // below the real figure.
            if (level != null && level.method_66347(soldier.resident())
                    instanceof class_1309 living) {
                equipped += Equipment.equippedCount(living);
            }
        }
        // Training at or above MAX_TRAINING counts as fully trained.
        int trained = (int) soldiers.stream()
                .filter(a -> record.trainingOf(a.resident()) >= MilitaryRecord.MAX_TRAINING).count();
        // Equipment capacity is soldiers times the slot count, so 3 soldiers with 4 slots allow
        // 12.
        return new SettlementOverview.Military(record.stance(), soldiers.size(),
                TownHallLevel.maxSoldiers(settlement.level()), trained, equipped,
                soldiers.size() * Equipment.SLOTS.size(),
                Militia.camp(settlement).isPresent(),
                neighbours(server, settlement));
    }

    /**
     * Lists other settlements in the same dimension that claim territory, nearest first, capped at
     * MAX_NEIGHBOURS.
     */
    private static List<SettlementOverview.Neighbour> neighbours(final MinecraftServer server,
                                                                 final Settlement settlement) {
        return SettlementManager.get(server).all().stream()
                .filter(other -> !other.id().equals(settlement.id()))
                .filter(other -> other.status().claimsTerritory())
                .filter(other -> other.dimension().equals(settlement.dimension()))
                .map(other -> new SettlementOverview.Neighbour(other.id(), other.name(),
                        (int) Math.sqrt(other.townHallPos().method_10262(settlement.townHallPos())),
                        settlement.military().isAtWarWith(other.id())))
                // Settlements at war stay listed regardless of distance.
                .filter(line -> line.atWar()
                        || line.distance() <= NEIGHBOUR_RANGE)
                .sorted(Comparator.comparingInt(SettlementOverview.Neighbour::distance))
                .limit(SettlementOverview.Military.MAX_NEIGHBOURS).toList();
    }

    /**
     * Builds the construction section for the town hall project, including material lines and
     * build progress.
     */
    private static SettlementOverview.Construction construction(final MinecraftServer server,
                                                                final Settlement settlement,
                                                                final ConstructionProject project) {
        // The live stock index is only consulted while the site waits on materials.
        Optional<SettlementResourceIndex> index = project.status()
                == ConstructionStatus.WAITING_FOR_MATERIALS
                ? Workers.work(settlement.id()).map(Workers.SettlementWork::resources)
                        .filter(live -> live.containerCount() > 0) : Optional.empty();
        List<SettlementOverview.MaterialLine> materials = project.materials().stream()
                .limit(SettlementOverview.Construction.MAX_MATERIALS)
                .map(slot -> new SettlementOverview.MaterialLine(
                        slot.resolve().map(MaterialRequirement.Material::displayName)
                                .orElse(class_2561.method_43470(slot.material())),
                        slot.resolve().map(MaterialRequirement.Material::icon)
                                .orElse(class_1802.field_8077),
                        Math.min(slot.deliveredCount(), slot.required()), slot.required(),
                        index.flatMap(live -> slot.resolve().map(
                                        m -> (int) Math.min(Integer.MAX_VALUE, live.total(m::matches))))
                                .orElse(-1)))
                .toList();
        // {0, -1} is used when no progress reading exists; the -1 total marks it as unknown.
        int[] progress = ConstructionSites.progress(server, settlement).orElse(new int[]{0, -1});
        String nameKey = BlueprintManager.get(project.blueprint())
                .map(BlueprintDefinition::nameKey)
                .orElse(KEY + "section.construction");
        // The last flag is true only when the project is active and does not reserve an anchor.
        return new SettlementOverview.Construction(project.status(),
                ConstructionSites.stallDescription(settlement), progress[0], progress[1], materials,
                !settlement.labour().workersOf(JobType.BUILDER).isEmpty(),
                nameKey,
                project.status().isActive() && !project.reservesAnchor());
    }

    /**
     * Returns true inside the cooldown without touching the map, and otherwise records now and
     * returns false. With last 100 and minTicks 10, now 105 is throttled while 110 passes and
     * stores 110.
     */
    private static boolean rateLimited(final Map<UUID, Long> lastTicks, final class_3222 player,
                                       final int minTicks) {
        long now = player.method_51469().method_8510();
        Long last = lastTicks.get(player.method_5667());
        // If now is below the stored tick, the call is not throttled and the entry is overwritten.
        if (last != null && now >= last && now - last < minTicks) {
            return true;
        }
        lastTicks.put(player.method_5667(), now);
        return false;
    }
}
