/*
 * Registers a permission-gated /blueprint command tree and runs its four subcommands. Capture
 * saves the player's last surveyor selection as a blueprint, while capture and delete both end by
 * enabling the generated pack and reloading, with a chat line once the reload finishes. Build
 * finds the blueprint and the settlement at the player's position, then checks in order that no
 * town-hall project is active, that the footprint's corner chunks are loaded and that nothing
 * obstructs it, before handing the project to the settlement manager. Some failures throw the
 * shared exception types below, and others send an error message and return 0.
 */
package mc.mental.command;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.Optional;

import mc.mental.blueprint.BlueprintCapture;
import mc.mental.blueprint.BlueprintDefinition;
import mc.mental.blueprint.BlueprintManager;
import mc.mental.building.BuildingSurveyor;
import mc.mental.construction.ConstructionProject;
import mc.mental.construction.ConstructionStatus;
import mc.mental.placement.TownHallPlacement;
import mc.mental.settlement.Settlement;
import mc.mental.settlement.SettlementManager;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_124;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2172;
import net.minecraft.class_2232;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2415;
import net.minecraft.class_2470;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3341;

/**
 * {@code /blueprint …} — capture, list, build and delete village blueprints.
 */
public final class BlueprintCommands {

	/**
	 * Prefix for every translation key used here, with the message name appended, e.g. KEY +
	 * "busy".
	 */
	private static final String KEY = "commands.village-master.blueprint.";

	/**
	 * Thrown by capture when the player has no stored surveyor selection, so Brigadier reports it
	 * as a command failure.
	 */
	private static final SimpleCommandExceptionType NO_SELECTION =
			new SimpleCommandExceptionType(class_2561.method_43471(KEY + "no_selection"));
	/**
	 * Thrown by build when BlueprintManager has no blueprint under the given id.
	 */
	private static final SimpleCommandExceptionType UNKNOWN_BLUEPRINT =
			new SimpleCommandExceptionType(class_2561.method_43471(KEY + "unknown"));
	/**
	 * Thrown by build when no settlement is found at the player's block position.
	 */
	private static final SimpleCommandExceptionType NO_SETTLEMENT =
			new SimpleCommandExceptionType(class_2561.method_43471(KEY + "no_settlement"));
	/**
	 * Thrown by build while the settlement's town-hall project still reports an active status.
	 */
	private static final SimpleCommandExceptionType BUSY =
			new SimpleCommandExceptionType(class_2561.method_43471(KEY + "busy"));

	private BlueprintCommands() {}

	/**
	 * Adds the tree on each Fabric command registration event. Build suggests every known
	 * blueprint id, but delete suggests only ids in BlueprintCapture.NAMESPACE. The argument
	 * itself still accepts any id, and a Refused result from BlueprintCapture.delete is reported
	 * as a failure.
	 */
	public static void register() {
		CommandRegistrationCallback.EVENT.register((dispatcher, registry, environment) -> dispatcher.register(
				class_2170.method_9247("blueprint").requires(class_2170.method_71774(2))
						.then(class_2170.method_9247("capture")
								.then(class_2170.method_9244("name", StringArgumentType.word())
										.executes(BlueprintCommands::capture)))
						.then(class_2170.method_9247("list").executes(BlueprintCommands::list))
						.then(class_2170.method_9247("build")
								.then(class_2170.method_9244("blueprint", class_2232.method_9441())
										.suggests((c, b) -> class_2172.method_9264(
												BlueprintManager.ids().stream().map(class_2960::toString), b))
										.executes(BlueprintCommands::build)))
						.then(class_2170.method_9247("delete")
								.then(class_2170.method_9244("blueprint", class_2232.method_9441())
										.suggests((c, b) -> class_2172.method_9264(
												BlueprintManager.ids().stream()
														.filter(id -> id.method_12836().equals(BlueprintCapture.NAMESPACE))
														.map(class_2960::toString), b))
										.executes(BlueprintCommands::delete)))));
	}

	/**
	 * {@code /blueprint capture <name>}: capture the player's last surveyor
	 * selection into a blueprint, then enable the generated pack and reload so
	 * the blueprint is immediately live.
	 */
	private static int capture(CommandContext<class_2168> ctx) throws CommandSyntaxException {
		class_2168 source = ctx.getSource();
		class_3222 player = source.method_9207();
		// A missing selection becomes a command error here, before the name is read or anything is
		// captured.
		class_3341 bounds = BuildingSurveyor.lastSelection(player.method_5667()).orElseThrow(NO_SELECTION::create);
		String name = StringArgumentType.getString(ctx, "name");
		BlueprintCapture.Result result = BlueprintCapture.capture(
				source.method_9211(), player.method_51469(), bounds, name);
		// Any result other than Failed is cast to Saved on the next line.
		if (result instanceof BlueprintCapture.Result.Failed failed) {
			source.method_9213(class_2561.method_43469(KEY + "capture_failed", failed.reason()));
			return 0;
		}
		BlueprintCapture.Result.Saved saved = (BlueprintCapture.Result.Saved) result;
		// The true flag also broadcasts the summary to other operators, while the detail lines
		// below go only to the sender.
		source.method_9226(() -> class_2561.method_43469(KEY + "captured", saved.id(), saved.blocks(),
				saved.distinctBlocks()).method_27692(class_124.field_1060), true);
		source.method_9226(() -> class_2561.method_43470("  " + String.join(", ", saved.materials()))
				.method_27692(class_124.field_1080), false);
		// The skipped and decoration lines appear only when their lists are non-empty.
		if (!saved.skipped().isEmpty()) {
			source.method_9226(() -> class_2561.method_43469(KEY + "capture_skipped",
					String.join(", ", saved.skipped())).method_27692(class_124.field_1054), false);
		}
		if (!saved.decorations().isEmpty()) {
			source.method_9226(() -> class_2561.method_43469(KEY + "capture_decorations",
					String.join(", ", saved.decorations())).method_27692(class_124.field_1080), false);
		}
		// Enable the generated pack and reload so the capture is live.
		BlueprintCapture.enablePackAndReload(source.method_9211(), () ->
				source.method_9226(() -> class_2561.method_43469(KEY + "reloaded", saved.id()), false));
		// The command result is the captured block count, and the reload confirmation comes from
		// the callback, which may run after this return.
		return saved.blocks();
	}

	/** {@code /blueprint delete <id>}: delete a blueprint and reload. */
	private static int delete(CommandContext<class_2168> ctx) {
		class_2168 source = ctx.getSource();
		class_2960 id = class_2232.method_9443(ctx, "blueprint");
		// Deletion needs no selection or player, so it also works from a non-player source.
		BlueprintCapture.Deletion result = BlueprintCapture.delete(source.method_9211(), id);
		if (result instanceof BlueprintCapture.Deletion.Refused refused) {
			source.method_9213(class_2561.method_43469(KEY + "delete_failed", refused.reason()));
			return 0;
		}
		// The deletion is announced before the reload starts, and the reload line follows from the
		// callback.
		source.method_9226(() -> class_2561.method_43469(KEY + "deleted", id.toString())
				.method_27692(class_124.field_1060), true);
		BlueprintCapture.enablePackAndReload(source.method_9211(), () ->
				source.method_9226(() -> class_2561.method_43469(KEY + "reloaded", id.toString()), false));
		return 1;
	}

	private static int list(CommandContext<class_2168> ctx) {
		class_2168 source = ctx.getSource();
		source.method_9226(() -> class_2561.method_43470("== Blueprints ==").method_27692(class_124.field_1065), false);
		// Each id is looked up again, and orElseThrow with no supplier relies on every listed id
		// resolving through get.
		for (class_2960 id : BlueprintManager.ids()) {
			BlueprintDefinition definition = BlueprintManager.get(id).orElseThrow();
			// Prints the footprint as XxYxZ, so sizes 7, 5 and 9 show as "7x5x9".
			source.method_9226(() -> class_2561.method_43470(" - " + id + "  ").method_10852(
					class_2561.method_43470(
							definition.footprint().sizeX() + "x" + definition.footprint().sizeY()
									+ "x" + definition.footprint().sizeZ()).method_27692(class_124.field_1080)),
					false);
		}
		// The command result is the number of blueprints listed.
		return BlueprintManager.ids().size();
	}

	private static int build(CommandContext<class_2168> ctx) throws CommandSyntaxException {
		class_2168 source = ctx.getSource();
		class_3222 player = source.method_9207();
		class_2960 id = class_2232.method_9443(ctx, "blueprint");
		BlueprintDefinition definition = BlueprintManager.get(id).orElseThrow(UNKNOWN_BLUEPRINT::create);

		class_3218 level = player.method_51469();
		SettlementManager manager = SettlementManager.get(source.method_9211());
		// The player's block position serves both as the settlement lookup point and as the
		// placement anchor.
		class_2338 anchor = player.method_24515();
		Settlement settlement = manager.findAt(level, anchor).orElseThrow(NO_SETTLEMENT::create);

		// Only one active town-hall project per settlement at a time.
		if (settlement.townHallProject().filter(p -> p.status().isActive()).isPresent()) {
			throw BUSY.create();
		}

		// Derive rotation from the player's facing so that facing(rotation) matches
		// it: NONE = south, CLOCKWISE_90 = west, CLOCKWISE_180 = north,
		// COUNTERCLOCKWISE_90 = east.
		class_2470 rotation = switch (player.method_5735()) {
			case field_11035 -> class_2470.field_11467;
			case field_11039 -> class_2470.field_11463;
			case field_11043 -> class_2470.field_11464;
			// Every facing not matched above falls through to this rotation.
			default -> class_2470.field_11465;
		};
		TownHallPlacement placement = new TownHallPlacement(id, anchor, rotation, class_2415.field_11302);
		ConstructionProject project = ConstructionProject.create(id, definition, placement);

		// The chunks must be loaded for the footprint to be visible/pasteable.
		class_3341 box = placement.bounds(definition.footprint());
		// Only the minimum and maximum corners of the footprint box are tested for loaded chunks.
		if (!level.method_8477(new class_2338(box.method_35415(), box.method_35416(), box.method_35417()))
				|| !level.method_8477(new class_2338(box.method_35418(), box.method_35419(), box.method_35420()))) {
			source.method_9213(class_2561.method_43471(KEY + "not_loaded"));
			return 0;
		}
		// Refuse when blocks that are neither air nor replaceable stand where the
		// blueprint places something else.
		int obstructed = 0;
		// A cell counts as obstructed only when the blueprint wants a state there, the world holds
		// a different one, and that block is neither air nor replaceable. A cell that already
		// matches, or one with no desired state, never counts.
		for (int i = 0; i < project.structure().cellCount(); i++) {
			Optional<class_2680> desired = project.worldState(i);
			class_2338 pos = project.worldPos(i);
			class_2680 current = level.method_8320(pos);
			if (desired.isPresent() && !current.equals(desired.get())
					&& !current.method_26215() && !current.method_45474()) {
				obstructed++;
			}
		}
		if (obstructed > 0) {
			source.method_9213(class_2561.method_43469(KEY + "obstructed", obstructed));
			return 0;
		}
		// The manager can still refuse the project, in which case nothing is announced and the
		// result is 0.
		if (!manager.setTownHallProject(settlement.id(), project)) {
			source.method_9213(class_2561.method_43471(KEY + "refused"));
			return 0;
		}
		// The broadcast gives the translated blueprint name, the settlement name and the project's
		// total required amount.
		source.method_9226(() -> class_2561.method_43469(KEY + "building",
						class_2561.method_43471(definition.nameKey()), settlement.name(),
						project.totalRequired())
				.method_27692(class_124.field_1060), true);
		return 1;
	}

	/** The compass direction a blueprint's south side faces under a rotation. */
	public static class_2350 facing(class_2470 rotation) {
		// Rotates SOUTH, so NONE gives south and CLOCKWISE_90 gives west, matching the mapping
		// that build derives from the player's facing.
		return rotation.method_10503(class_2350.field_11035);
	}

	/** A settlement's build status: COMPLETED when it has no town-hall project. */
	public static ConstructionStatus statusOf(Settlement settlement) {
		// A settlement with no town-hall project counts as COMPLETED, so callers never see an
		// empty status.
		return settlement.townHallProject().map(ConstructionProject::status)
				.orElse(ConstructionStatus.COMPLETED);
	}
}
