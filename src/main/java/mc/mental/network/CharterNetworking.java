/*
 * Runs the server side of charter placement. register() declares the five payload types and hooks
 * the receivers. startPlacement opens the client's placement flow, after which the client sends
 * Validate requests, each answered by a Report, and finally a Confirm. Confirm is validated again
 * on the server, then either founds a settlement for the town hall blueprint or orders a building
 * project in an existing settlement. Each outcome past the throttle ends in a Result packet. Two
 * per-player tick maps throttle Validate and Confirm separately and are cleared on disconnect.
 */
package mc.mental.network;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import mc.mental.blueprint.BlueprintDefinition;
import mc.mental.blueprint.BlueprintManager;
import mc.mental.compat.VersionCompat;
import mc.mental.config.SettlementConfig;
import mc.mental.construction.ConstructionProject;
import mc.mental.construction.FoundationCores;
import mc.mental.debug.ModLog;
import mc.mental.item.ModItems;
import mc.mental.placement.PlacementIssue;
import mc.mental.placement.PlacementReport;
import mc.mental.placement.TownHallPlacement;
import mc.mental.placement.TownHallPlacementValidator;
import mc.mental.settlement.Settlement;
import mc.mental.settlement.SettlementError;
import mc.mental.settlement.SettlementManager;
import mc.mental.settlement.SettlementResult;
import mc.mental.village.SettlementDiscovery;
import mc.mental.village.SettlementStats;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;

public final class CharterNetworking {
	/**
	 * Minimum gap in world ticks between accepted requests of each kind; confirms are throttled
	 * five times harder than validations.
	 */
	private static final int MIN_TICKS_BETWEEN_VALIDATIONS = 2;
	private static final int MIN_TICKS_BETWEEN_CONFIRMS = 10;
	/**
	 * Keyed by player UUID, holding the tick of the last accepted request; rejected requests do
	 * not update these entries.
	 */
	private static final Map<UUID, Long> lastValidationTick = new HashMap<>();
	private static final Map<UUID, Long> lastConfirmTick = new HashMap<>();

	private CharterNetworking() {
	}

	public static void register() {
		PayloadTypeRegistry.playS2C().register(CharterPayloads.Start.TYPE,
				CharterPayloads.Start.CODEC);
		PayloadTypeRegistry.playS2C().register(CharterPayloads.Report.TYPE,
				CharterPayloads.Report.CODEC);
		PayloadTypeRegistry.playS2C().register(CharterPayloads.Result.TYPE,
				CharterPayloads.Result.CODEC);
		PayloadTypeRegistry.playC2S().register(CharterPayloads.Validate.TYPE,
				CharterPayloads.Validate.CODEC);
		PayloadTypeRegistry.playC2S().register(CharterPayloads.Confirm.TYPE,
				CharterPayloads.Confirm.CODEC);

		ServerPlayNetworking.registerGlobalReceiver(CharterPayloads.Validate.TYPE,
				(payload, context) -> handleValidate(context.player(), payload));
		ServerPlayNetworking.registerGlobalReceiver(CharterPayloads.Confirm.TYPE,
				(payload, context) -> handleConfirm(context.player(), payload));
		// Dropping both entries on disconnect keeps the maps from growing with every player who
		// ever joined.
		ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
			lastValidationTick.remove(handler.method_32311().method_5667());
			lastConfirmTick.remove(handler.method_32311().method_5667());
		});
	}

	public static void startPlacement(class_3222 player, class_1268 hand) {
		startPlacement(player, hand, BlueprintManager.TOWN_HALL_ID);
	}

	public static void startPlacement(class_3222 player, class_1268 hand, class_2960 blueprintId) {
		// Without the client-side payload registered the placement screen cannot open, so the
		// player gets the client_missing text instead.
		if (!ServerPlayNetworking.canSend(player, CharterPayloads.Start.TYPE)) {
			player.method_7353(class_2561.method_43471("placement.village-master.client_missing"), false);
			return;
		}
		Optional<BlueprintDefinition> blueprint = BlueprintManager.get(blueprintId);
		if (blueprint.isEmpty()) {
			player.method_7353(class_2561.method_43469("placement.village-master.blueprint_missing", blueprintId.toString()), false);
			return;
		}
		// The client receives the radius, distance limit, footprint and name key up front so it
		// can preview the placement before asking for validation.
		ServerPlayNetworking.send(player, new CharterPayloads.Start(
				hand,
				SettlementConfig.get().initialSettlementRadius,
				SettlementConfig.get().maxPlacementDistance,
				blueprintId,
				blueprint.get().footprint(),
				blueprint.get().nameKey()));
	}

	private static void handleValidate(class_3222 player, CharterPayloads.Validate payload) {
		// Throttled requests are dropped silently, so the client gets no Report for that
		// requestId.
		if (isRateLimited(lastValidationTick, player, MIN_TICKS_BETWEEN_VALIDATIONS)) {
			return;
		}
		// The requestId from the client is echoed back so the client can match this report to its
		// request.
		PlacementReport report = TownHallPlacementValidator.validate(player, payload.hand(), payload.placement());
		ServerPlayNetworking.send(player, new CharterPayloads.Report(payload.requestId(), report));
	}

	private static void handleConfirm(class_3222 player, CharterPayloads.Confirm payload) {
		if (isRateLimited(lastConfirmTick, player, MIN_TICKS_BETWEEN_CONFIRMS)) {
			return;
		}
		TownHallPlacement placement = payload.placement();
		// The placement is validated again here rather than relying on any earlier Report, since
		// the world or inventory may have changed since then.
		PlacementReport report = TownHallPlacementValidator.validate(player, payload.hand(), placement);
		// Only the first issue is logged and shown to the player.
		if (!report.canConfirm()) {
			PlacementIssue first = report.issues().getFirst();
			ModLog.SETTLEMENT.debug("Rejected charter placement by {} at {}: {}",
					player.method_5477().getString(), placement.anchor(), first.translationKey());
			rejected(player, first.message());
			return;
		}

		SettlementManager manager = SettlementManager.get(player.method_51469().method_8503());
		// Any blueprint other than the town hall does not found a settlement; it becomes a
		// construction order in the settlement at the anchor.
		if (!placement.blueprint().equals(BlueprintManager.TOWN_HALL_ID)) {
			startBuilding(player, manager, placement);
			return;
		}
		String name = manager.defaultNameFor(VersionCompat.name(player));
		// The new settlement starts with the configured initial radius and records the player's
		// UUID and the placement.
		var result = manager.found(player.method_51469(), placement.anchor(), name, Optional.of(player.method_5667()),
				SettlementConfig.get().initialSettlementRadius, Optional.of(placement));
		switch (result) {
			case SettlementResult.Success<Settlement>(Settlement settlement) -> {
				// If the foundation core cannot be placed, the just-founded settlement is deleted,
				// so a failed Confirm leaves no settlement behind.
				if (!FoundationCores.place(player.method_51469(), placement.anchor(), settlement.id())) {
					manager.delete(settlement.id());
					ModLog.CONSTRUCTION.error("Could not place foundation core for {}; founding rolled back", settlement);
					rejected(player, class_2561.method_43471("placement.village-master.core_failed"));
					return;
				}
				// The town hall construction project is attached only when the blueprint still
				// resolves; otherwise the settlement stays without one.
				BlueprintManager.get(placement.blueprint()).ifPresent(definition -> manager.setTownHallProject(settlement.id(),
						ConstructionProject.create(placement.blueprint(), definition, placement)));
				class_1799 charter = player.method_5998(payload.hand());
				// The stack is reduced by one only when consumeCharter is on, the player check
				// method_56992 is false, and the held stack really is the charter item.
				if (SettlementConfig.get().consumeCharter && !player.method_56992()
						&& charter.method_31574(ModItems.TOWN_HALL_CHARTER)) {
					charter.method_7934(1);
				}
				SettlementDiscovery.scanLoaded(player.method_51469(), settlement);
				SettlementStats stats = settlement.stats();
				// With no population and no bells found, the short founded message is used;
				// otherwise the message reports population, beds and job sites, e.g. 3, 4 and 2.
				var message = stats.population() <= 0 && stats.bells() <= 0
						? class_2561.method_43469("placement.village-master.founded", settlement.name())
						: class_2561.method_43469(
								"placement.village-master.founded_village",
								settlement.name(),
								stats.population(),
								stats.beds(),
								stats.jobSites());
				ServerPlayNetworking.send(player, new CharterPayloads.Result(
						true,
						message));
			}
			case SettlementResult.Failure<Settlement>(SettlementError error) -> rejected(player,
					class_2561.method_43469(error.translationKey(), error.args().toArray()));
		}
	}

	/**
	 * Orders a non-town-hall blueprint as a project in the settlement that contains the anchor.
	 */
	private static void startBuilding(class_3222 player, SettlementManager manager, TownHallPlacement placement) {
		Optional<Settlement> settlement = manager.findAt(player.method_51469(), placement.anchor());
		Optional<BlueprintDefinition> definition = BlueprintManager.get(placement.blueprint());
		// A missing blueprint definition is reported with the same outside_settlement text as a
		// missing settlement.
		if (settlement.isEmpty() || definition.isEmpty()) {
			rejected(player, class_2561.method_43471("placement.village-master.issue.outside_settlement"));
			return;
		}
		ConstructionProject project = ConstructionProject.create(placement.blueprint(), definition.get(), placement);
		// A false return from setTownHallProject is reported as read-only settlement data, and
		// nothing is logged or confirmed.
		if (!manager.setTownHallProject(settlement.get().id(), project)) {
			rejected(player, class_2561.method_43471("settlement.village-master.error.data_read_only"));
			return;
		}
		ModLog.CONSTRUCTION.info("{} ordered {} at {} in {}", player.method_5477().getString(), placement.blueprint(),
				placement.anchor().method_23854(), settlement.get());
		ServerPlayNetworking.send(player, new CharterPayloads.Result(true,
				class_2561.method_43469("placement.village-master.building_ordered",
						class_2561.method_43471(definition.get().nameKey()), settlement.get().name(), project.totalRequired())));
	}

	/**
	 * Returns true when the request came too soon after the last accepted one. With minTicks 2 and
	 * last 100, tick 101 is limited, while tick 102 is accepted and recorded.
	 */
	private static boolean isRateLimited(Map<UUID, Long> lastTicks, class_3222 player, int minTicks) {
		long now = player.method_51469().method_8510();
		Long last = lastTicks.get(player.method_5667());
		// The now >= last guard means a world time earlier than the stored tick is never limited;
		// it simply replaces the stored value.
		if (last != null && now >= last && now - last < minTicks) {
			return true;
		}
		lastTicks.put(player.method_5667(), now);
		return false;
	}

	/**
	 * Wraps the given reason in the rejected message and sends it as a Result with founded set to
	 * false.
	 */
	private static void rejected(class_3222 player, class_2561 reason) {
		ServerPlayNetworking.send(player, new CharterPayloads.Result(false,
				class_2561.method_43469("placement.village-master.rejected", reason)));
	}
}
