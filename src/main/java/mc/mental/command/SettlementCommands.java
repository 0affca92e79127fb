package mc.mental.command;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import mc.mental.config.SettlementConfig;
import mc.mental.construction.ConstructionSites;
import mc.mental.construction.FoundationCores;
import mc.mental.food.HouseholdMeals;
import mc.mental.population.ImmigrationRules;
import mc.mental.population.Population;
import mc.mental.settlement.Settlement;
import mc.mental.settlement.SettlementError;
import mc.mental.settlement.SettlementManager;
import mc.mental.settlement.SettlementResult;
import mc.mental.settlement.SettlementStatus;
import mc.mental.simulation.AbstractSimulation;
import mc.mental.village.SettlementDiscovery;

import net.minecraft.class_124;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2172;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import net.minecraft.class_7924;

/**
 * {@code /settlement …} — operator tools to found, delete, repair and debug settlements, each
 * named by its name as typed (quoted when it has spaces).
 */
public final class SettlementCommands {

	private static final String KEY = "commands.village-master.settlement.";

	private SettlementCommands() {}

	public static void register(CommandDispatcher<class_2168> dispatcher) {
		RequiredArgumentBuilder<class_2168, String> status = settlement();
		for (SettlementStatus next : SettlementStatus.values()) {
			status.then(class_2170.method_9247(next.method_15434())
					.executes(named((source, settlement) -> transition(source, settlement, next))));
		}
		dispatcher.register(class_2170.method_9247("settlement").requires(class_2170.method_71774(2))
				.then(class_2170.method_9247("found")
						.then(class_2170.method_9244("name", StringArgumentType.string())
								.executes(ctx -> found(ctx, SettlementConfig.get().initialSettlementRadius))
								.then(class_2170.method_9244("radius", IntegerArgumentType.integer())
										.executes(ctx -> found(ctx, IntegerArgumentType.getInteger(ctx, "radius"))))))
				.then(class_2170.method_9247("delete")
						.then(settlement().executes(named(SettlementCommands::delete))))
				.then(class_2170.method_9247("status").then(status))
				.then(class_2170.method_9247("scan")
						.then(settlement().executes(named(SettlementCommands::scan))))
				.then(class_2170.method_9247("immigrate")
						.then(settlement().executes(named(SettlementCommands::immigrate))))
				.then(class_2170.method_9247("core")
						.then(settlement().executes(named(SettlementCommands::core))
								.then(class_2170.method_9247("restore").executes(named(SettlementCommands::restoreCore)))))
				.then(class_2170.method_9247("cancel")
						.then(settlement().executes(named(SettlementCommands::cancel))))
				.then(class_2170.method_9247("debug")
						.then(class_2170.method_9247("fill")
								.then(settlement().executes(named(SettlementCommands::fill))))
						.then(class_2170.method_9247("build")
								.then(settlement().executes(named(SettlementCommands::build))))
						.then(class_2170.method_9247("feed")
								.then(settlement().executes(named(SettlementCommands::feed))))
						.then(class_2170.method_9247("simulation")
								.then(settlement().executes(named(SettlementCommands::simulation))))));
	}

	/** A subcommand acting on the settlement named by the {@code <name>} argument. */
	@FunctionalInterface
	private interface SettlementAction {
		int run(class_2168 source, Settlement settlement);
	}

	/** The {@code <name>} argument, suggesting the names of the living settlements. */
	private static RequiredArgumentBuilder<class_2168, String> settlement() {
		return class_2170.method_9244("name", StringArgumentType.string())
				.suggests((c, b) -> class_2172.method_9264(
						SettlementManager.get(c.getSource().method_9211()).all().stream()
								.filter(s -> s.status().claimsTerritory())
								.map(s -> StringArgumentType.escapeIfRequired(s.name())), b));
	}

	/** Runs {@code action} on the named settlement; an unknown name answers an error. */
	private static Command<class_2168> named(SettlementAction action) {
		return ctx -> {
			class_2168 source = ctx.getSource();
			String name = StringArgumentType.getString(ctx, "name");
			Optional<Settlement> settlement = SettlementManager.get(source.method_9211()).findByName(name);
			if (settlement.isEmpty()) {
				source.method_9213(class_2561.method_43469(KEY + "unknown", name));
				return 0;
			}
			return action.run(source, settlement.get());
		};
	}

	/**
	 * {@code /settlement found <name> [radius]}: found a settlement at the player's position, by the
	 * server and without a town hall plan. The radius defaults to the configured initial radius.
	 */
	private static int found(CommandContext<class_2168> ctx, int radius) throws CommandSyntaxException {
		class_2168 source = ctx.getSource();
		class_3222 player = source.method_9207();
		class_2338 pos = player.method_24515();
		SettlementResult<Settlement> result = SettlementManager.get(source.method_9211()).found(
				player.method_51469(), pos, StringArgumentType.getString(ctx, "name"), Optional.empty(), radius);
		if (!succeeded(source, result)) {
			return 0;
		}
		Settlement settlement = result.successValue().orElseThrow();
		source.method_9226(() -> class_2561.method_43469(KEY + "founded", settlement.name(), pos.method_23854(),
				radius).method_27692(class_124.field_1060), true);
		return 1;
	}

	/** {@code /settlement delete <name>}: remove the settlement's foundation core, then the settlement. */
	private static int delete(class_2168 source, Settlement settlement) {
		SettlementManager manager = SettlementManager.get(source.method_9211());
		FoundationCores.CoreState core = FoundationCores.removeFor(source.method_9211(), settlement);
		if (!succeeded(source, manager.delete(settlement.id()))) {
			return 0;
		}
		source.method_9226(() -> class_2561.method_43469(KEY + "deleted", settlement.name(), coreState(core))
				.method_27692(class_124.field_1060), true);
		return 1;
	}

	/** {@code /settlement status <name> <status>}: move the settlement along its lifecycle, if allowed. */
	private static int transition(class_2168 source, Settlement settlement, SettlementStatus next) {
		SettlementStatus previous = settlement.status();
		if (!succeeded(source, SettlementManager.get(source.method_9211()).transition(settlement.id(), next))) {
			return 0;
		}
		source.method_9226(() -> class_2561.method_43469(KEY + "status_changed", settlement.name(),
				class_2561.method_43471(previous.translationKey()), class_2561.method_43471(next.translationKey()))
				.method_27692(class_124.field_1060), true);
		return 1;
	}

	/**
	 * {@code /settlement scan <name>}: reconcile landmarks and residents in the loaded part of the
	 * territory, saying so when part of it was not loaded and therefore not inspected.
	 */
	private static int scan(class_2168 source, Settlement settlement) {
		class_3218 level = source.method_9211().method_3847(
				class_5321.method_29179(class_7924.field_41223, settlement.dimension()));
		if (level == null) {
			source.method_9213(class_2561.method_43469(KEY + "no_level", settlement.dimension().toString()));
			return 0;
		}
		SettlementDiscovery.ScanResult result = SettlementDiscovery.scanLoaded(level, settlement);
		source.method_9226(() -> class_2561.method_43469(KEY + "scanned", settlement.name(),
				result.residentsRegistered(), result.landmarkChanges(), result.chunksScanned()), true);
		if (result.partial()) {
			source.method_9226(() -> class_2561.method_43469(KEY + "scan_partial", result.chunksSkipped())
					.method_27692(class_124.field_1054), false);
		}
		return result.residentsRegistered();
	}

	/** {@code /settlement immigrate <name>}: let a newcomer in now, waiving only the waiting interval. */
	private static int immigrate(class_2168 source, Settlement settlement) {
		Optional<ImmigrationRules.Blocker> blocker = Population.immigrateNow(source.method_9211(), settlement);
		if (blocker.isPresent()) {
			source.method_9213(class_2561.method_43469(KEY + "immigration_blocked", settlement.name(),
					class_2561.method_43471(blocker.get().translationKey())));
			return 0;
		}
		source.method_9226(() -> class_2561.method_43469(KEY + "immigrated", settlement.name())
				.method_27692(class_124.field_1060), true);
		return 1;
	}

	/** {@code /settlement core <name>}: where the foundation core stands against the settlement's plan. */
	private static int core(class_2168 source, Settlement settlement) {
		FoundationCores.CoreState state = FoundationCores.inspect(source.method_9211(), settlement);
		source.method_9226(() -> class_2561.method_43469(KEY + "core", settlement.name(), coreState(state)), false);
		return 1;
	}

	/** {@code /settlement core <name> restore}: place a fresh core where the settlement's core is missing. */
	private static int restoreCore(class_2168 source, Settlement settlement) {
		Optional<class_2561> refusal = FoundationCores.restore(source.method_9211(), settlement);
		if (refusal.isPresent()) {
			source.method_9213(refusal.get());
			return 0;
		}
		source.method_9226(() -> class_2561.method_43469(KEY + "core_restored", settlement.name(),
				settlement.townHallPos().method_23854()).method_27692(class_124.field_1060), true);
		return 1;
	}

	/** {@code /settlement cancel <name>}: stop the settlement's current (non town hall) build. */
	private static int cancel(class_2168 source, Settlement settlement) {
		ConstructionSites.Cancellation result = ConstructionSites.cancel(source.method_9211(), settlement);
		class_2561 message = class_2561.method_43469(result.translationKey(), settlement.name());
		if (result != ConstructionSites.Cancellation.OK) {
			source.method_9213(message);
			return 0;
		}
		source.method_9226(() -> message, true);
		return 1;
	}

	/** {@code /settlement debug fill <name>}: DEBUG, deliver every missing material of the current build. */
	private static int fill(class_2168 source, Settlement settlement) {
		if (!ConstructionSites.fillMaterials(source.method_9211(), settlement)) {
			source.method_9213(class_2561.method_43469(KEY + "debug.nothing_to_fill", settlement.name()));
			return 0;
		}
		source.method_9226(() -> class_2561.method_43469(KEY + "debug.filled", settlement.name()), true);
		return 1;
	}

	/** {@code /settlement debug build <name>}: DEBUG, place every missing block of the current build. */
	private static int build(class_2168 source, Settlement settlement) {
		int placed = ConstructionSites.debugPlaceRemaining(source.method_9211(), settlement);
		if (placed < 0) {
			source.method_9213(class_2561.method_43469(KEY + "debug.nothing_to_build", settlement.name()));
			return 0;
		}
		source.method_9226(() -> class_2561.method_43469(KEY + "debug.built", placed, settlement.name()), true);
		return placed;
	}

	/** {@code /settlement debug feed <name>}: DEBUG, every household eats right now. */
	private static int feed(class_2168 source, Settlement settlement) {
		Optional<Integer> fed = HouseholdMeals.mealNow(source.method_9211(), settlement);
		if (fed.isEmpty()) {
			source.method_9213(class_2561.method_43469(KEY + "debug.feed_unavailable", settlement.name()));
			return 0;
		}
		source.method_9226(() -> class_2561.method_43469(KEY + "debug.fed", fed.get(), settlement.name()), true);
		return fed.get();
	}

	/**
	 * {@code /settlement debug simulation <name>}: the last abstract-simulation report, and what the
	 * next reconciliation is waiting for.
	 */
	private static int simulation(class_2168 source, Settlement settlement) {
		Optional<AbstractSimulation.Report> report = AbstractSimulation.lastReport(settlement.id());
		Optional<String> waiting = AbstractSimulation.waitingFor(source.method_9211(), settlement);
		source.method_9226(() -> report
				.map(r -> class_2561.method_43469(KEY + "debug.simulation.report", settlement.name(), r.days(),
						counts(r.inserted()), counts(r.notPlaced()), r.removedNutrition(), r.writtenOff()))
				.orElseGet(() -> class_2561.method_43469(KEY + "debug.simulation.no_report", settlement.name())),
				false);
		source.method_9226(() -> waiting
				.map(reason -> class_2561.method_43469(KEY + "debug.simulation.waiting", reason))
				.orElseGet(() -> class_2561.method_43471(KEY + "debug.simulation.ready"))
				.method_27692(class_124.field_1080), false);
		return 1;
	}

	/** Answers a refused manager call with its error; true when the call succeeded. */
	private static boolean succeeded(class_2168 source, SettlementResult<?> result) {
		result.failureError().ifPresent(error -> source.method_9213(errorText(error)));
		return result.isSuccess();
	}

	private static class_2561 errorText(SettlementError error) {
		return class_2561.method_43469(error.translationKey(), error.args().toArray());
	}

	private static class_2561 coreState(FoundationCores.CoreState state) {
		return class_2561.method_43471(KEY + "core." + state.name().toLowerCase(Locale.ROOT));
	}

	/** Item counts as {@code "id xN, …"}, or {@code "-"} when there are none. */
	private static String counts(Map<class_2960, Integer> counts) {
		return counts.isEmpty() ? "-" : counts.entrySet().stream()
				.map(entry -> entry.getKey() + " x" + entry.getValue())
				.sorted()
				.collect(Collectors.joining(", "));
	}
}
