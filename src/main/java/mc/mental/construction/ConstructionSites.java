package mc.mental.construction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import mc.mental.VillageMaster;
import mc.mental.blueprint.BlueprintDefinition;
import mc.mental.blueprint.BlueprintManager;
import mc.mental.blueprint.MaterialRequirement;
import mc.mental.building.BuildingRecord;
import mc.mental.building.BuildingSurvey;
import mc.mental.building.BuildingType;
import mc.mental.debug.ModLog;
import mc.mental.job.JobType;
import mc.mental.job.Workers;
import mc.mental.settlement.Settlement;
import mc.mental.settlement.SettlementManager;
import mc.mental.settlement.SettlementStatus;
import mc.mental.storage.ContainerTransfer;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_124;
import net.minecraft.class_1263;
import net.minecraft.class_1264;
import net.minecraft.class_1309;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3341;
import net.minecraft.class_5250;
import net.minecraft.class_5321;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

/**
 * The glue between the Town Hall project data ({@link ConstructionProject}) and the world: supply
 * delivery (by players and from containers), project lifecycle transitions, player reporting, the
 * one-line stall reason and the block progress.
 */
public final class ConstructionSites {

	/**
	 * Every translation key in this class starts with this prefix, including the stall and cancel
	 * keys, so changing it renames all of them.
	 */
	private static final String KEY = "construction.village-master.";

	/**
	 * Why a settlement's construction is not progressing.
	 */
	public enum Stall {
		/**
		 * Reported when no reason is recorded for a settlement.
		 */
		NONE,
		/**
		 * Seeded by tick for a waiting project, but stallDescription never shows it.
		 */
		WAITING_FOR_MATERIALS,
		FETCHING_MATERIALS,
		MATERIALS_NOT_IN_STORAGE,
		MATERIALS_UNREACHABLE,
		SITE_NOT_LOADED,
		NO_BUILDER,
		BUILDERS_UNAVAILABLE,
		BUILDER_SLEEPING,
		BUILDER_WALKING,
		BLOCKED,
		BLUEPRINT_BROKEN;

		/**
		 * Locale.ROOT keeps the lowercasing the same on every system locale. For example,
		 * BUILDER_SLEEPING becomes "construction.village-master.stall.builder_sleeping".
		 */
		public String translationKey() {
			return KEY + "stall." + name().toLowerCase(Locale.ROOT);
		}
	}

	/** Soft state keyed by settlement id; never persisted. */
	private static final Map<UUID, Stall> stalls = new HashMap<>();

	private ConstructionSites() {}

	public static void registerEvents() {
		ServerTickEvents.END_SERVER_TICK.register(ConstructionSites::tick);
		// The map is static and outlives a server, so it is emptied on stop. Otherwise a later
		// server in the same process would inherit stale stalls.
		ServerLifecycleEvents.SERVER_STOPPED.register(server -> stalls.clear());
	}

	// ----------------------------------------------------------------- delivery

	/** True if {@code stack} would advance this settlement's Town Hall project right now. */
	public static boolean wants(Settlement settlement, class_1799 stack) {
		if (stack.method_7960() || stack.method_7963()) {
			return false;
		}

		// The offer is used only for its accepted count. Its resulting project is thrown away, so
		// this check stores nothing.
		return settlement.townHallProject()
				.filter(p -> p.status() == ConstructionStatus.WAITING_FOR_MATERIALS)
				.filter(p -> p.offer(stack).accepted() > 0)
				.isPresent();
	}

	/**
	 * Delivers a single stack to the Town Hall project and reports the outcome to the player.
	 */
	public static void deliverStack(class_3222 player, Settlement settlement, class_1799 stack) {
		Optional<ConstructionProject> project = settlement.townHallProject();
		// Status is checked before customization, so a project that is not accepting reports that
		// even for a customized stack.
		if (project.isEmpty() || project.get().status() != ConstructionStatus.WAITING_FOR_MATERIALS) {
			player.method_7353(
					class_2561.method_43471(KEY + "deliver.not_accepting").method_27692(class_124.field_1080), true);

			return;
		}

		// Stacks with customized components are refused with their own message and are never
		// offered.
		if (!stack.method_57380().method_57848()) {
			player.method_7353(
					class_2561.method_43471(KEY + "deliver.customized").method_27692(class_124.field_1061), true);

			return;
		}

		// transfer sends the success message itself, so only the zero case needs a reply here.
		int accepted = transfer(player, settlement, stack);
		if (accepted == 0) {
			player.method_7353(
					class_2561.method_43469(KEY + "deliver.not_needed", stack.method_7964()).method_27692(class_124.field_1080), true);
		}
	}

	/** Delivers every uncustomized stack in the player's inventory. */
	public static void deliverInventory(class_3222 player, Settlement settlement) {
		Optional<ConstructionProject> project = settlement.townHallProject();
		if (project.isEmpty() || project.get().status() != ConstructionStatus.WAITING_FOR_MATERIALS) {
			player.method_7353(
					class_2561.method_43471(KEY + "deliver.not_accepting").method_27692(class_124.field_1080), true);

			return;
		}

		int delivered = 0;
		// transfer shrinks each stack in place, so a partly accepted stack keeps its remainder in
		// its slot.
		for (class_1799 stack : player.method_31548().method_67533()) {
			// Customized stacks are skipped silently here, unlike in deliverStack.
			if (!stack.method_7960() && stack.method_57380().method_57848()) {
				delivered += transfer(player, settlement, stack);
			}
		}

		if (delivered == 0) {
			player.method_7353(
					class_2561.method_43471(KEY + "deliver.nothing_useful").method_27692(class_124.field_1080), true);
		}
	}

	/**
	 * Offers the stack to the project, stores the updated project and takes the accepted items from the
	 * stack (unless the player is in creative mode). The project starts building once its last material
	 * arrives.
	 *
	 * @return how many items the stack gave up
	 */
	private static int transfer(class_3222 player, Settlement settlement, class_1799 stack) {
		SettlementManager manager = SettlementManager.get(player.method_51469().method_8503());
		// Callers check that a project exists first; calling without one throws.
		ConstructionProject project = settlement.townHallProject().orElseThrow();
		ConstructionProject.Delivery delivery = project.offer(stack);
		if (delivery.accepted() == 0) {
			return 0;
		}

		ConstructionProject updated = delivery.project();
		if (updated.allMaterialsDelivered()) {
			// The project starts building the moment its last material arrives.
			updated = updated.withStatus(ConstructionStatus.BUILDING);
		}

		// The project is stored before any item is taken. A refused update reports 0 and leaves
		// the stack untouched.
		if (!manager.setTownHallProject(settlement.id(), updated)) {
			return 0;
		}

		// The name is captured before the stack shrinks, so the message still names the item when
		// the whole stack is used up.
		class_2561 name = stack.method_7964().method_27661();
		// Creative players keep their items, but the project still counts the delivery.
		if (!player.method_56992()) {
			stack.method_7934(delivery.accepted());
		}

		// The slot is read from the updated project, so the counts include this delivery. For
		// example, 16 of 64 delivered plus 32 accepted shows 32 and 48/64.
		ConstructionProject.MaterialSlot slot = updated.materials().get(delivery.slotIndex());
		player.method_7353(class_2561.method_43469(KEY + "deliver.accepted",
				delivery.accepted(), name, slot.deliveredCount(), slot.required()).method_27692(class_124.field_1060), true);

		if (updated.status() == ConstructionStatus.BUILDING) {
			player.method_7353(
					class_2561.method_43469(KEY + "deliver.complete", settlement.name()).method_27692(class_124.field_1065), false);

			ModLog.CONSTRUCTION.info("{} has all Town Hall materials; construction starts", settlement);
		}

		return delivery.accepted();
	}

	/**
	 * Moves whatever the project still needs from the container into it. A project that needs nothing
	 * more accepts nothing and the items stay put.
	 *
	 * @return the total delivered
	 */
	public static int deliverFromContainer(class_3218 level, Settlement settlement, class_1263 source) {
		SettlementManager manager = SettlementManager.get(level.method_8503());
		int delivered = 0;

		for (int slotIndex = 0; slotIndex < source.method_5439(); slotIndex++) {
			class_1799 stack = source.method_5438(slotIndex);
			Optional<ConstructionProject> project = settlement.townHallProject();
			if (stack.method_7960() || project.isEmpty() || project.get().status() != ConstructionStatus.WAITING_FOR_MATERIALS) {
				continue;
			}

			ConstructionProject.Delivery result = project.get().offer(stack);
			if (result.accepted() == 0) {
				continue;
			}

			ConstructionProject updated = result.project();
			if (updated.allMaterialsDelivered()) {
				// The project starts building the moment its last material arrives.
				updated = updated.withStatus(ConstructionStatus.BUILDING);
			}

			// If the store is refused, this stops and returns what was already moved; earlier
			// slots have already given up their items.
			if (!manager.setTownHallProject(settlement.id(), updated)) {
				return delivered;
			}

			// There is no creative exception here: container items are always taken.
			stack.method_7934(result.accepted());
			// Marks the container changed so the shrink is kept.
			source.method_5431();
			delivered += result.accepted();

			if (updated.status() == ConstructionStatus.BUILDING) {
				announceMaterialsComplete(level, settlement);
			}
		}

		return delivered;
	}

	private static void announceMaterialsComplete(class_3218 level, Settlement settlement) {
		ModLog.CONSTRUCTION.info("{} has all Town Hall materials; construction starts", settlement);

		class_2561 message = class_2561.method_43469(KEY + "deliver.complete", settlement.name()).method_27692(class_124.field_1065);
		// Recipients are members anywhere plus anyone within 64 blocks of the town hall. The level
		// check excludes players at the same coordinates in another dimension.
		for (class_3222 player : level.method_8503().method_3760().method_14571()) {
			boolean member = settlement.roleOf(player.method_5667()).isPresent();
			boolean nearby = player.method_51469() == level
					&& player.method_24515().method_19771(settlement.townHallPos(), 64.0);

			if (member || nearby) {
				player.method_7353(message, false);
			}
		}
	}

	// ----------------------------------------------------------------- cancellation

	/** What {@link #cancel} did, for the command's feedback. */
	public enum Cancellation {
		/** construction stopped; delivered materials were returned */
		OK,
		/**
		 * There is no active project to stop.
		 */
		NOTHING,
		/** the active project is the Town Hall build, which cannot be cancelled */
		TOWN_HALL,
		/**
		 * The manager kept the project, so no delivered materials are refunded.
		 */
		REFUSED;

		public String translationKey() {
			return KEY + "cancel." + name().toLowerCase(Locale.ROOT);
		}
	}

	/**
	 * Stops whatever the settlement is currently building. Only an <em>active</em> project that is not
	 * the Town Hall build can be cancelled.
	 *
	 * <p>Builders hand back their materials first ({@link Workers#returnBuilderMaterials}), and only
	 * then is the project cleared. Blocks already placed are kept; delivered materials not yet placed
	 * go back to warehouse storage, and whatever does not fit is dropped at the anchor.</p>
	 */
	public static Cancellation cancel(MinecraftServer server, Settlement settlement) {
		// Only waiting or building projects count; paused, completed and other states give
		// NOTHING.
		Optional<ConstructionProject> found = settlement.townHallProject().filter(project -> project.status().isActive());
		if (found.isEmpty()) {
			return Cancellation.NOTHING;
		}

		ConstructionProject project = found.get();
		// A project that reserves the anchor is the Town Hall build.
		if (project.reservesAnchor()) {
			return Cancellation.TOWN_HALL;
		}

		SettlementManager manager = SettlementManager.get(server);
		class_3218 level = levelOf(server, settlement);
		// Without a loaded level, builders return nothing and the refund is 0, but the project is
		// still cleared.
		if (level != null) {
			Workers.returnBuilderMaterials(server, settlement, project);
		}

		// The project is cleared before the refund, so items are never refunded while still
		// counted as delivered.
		if (!manager.clearTownHallProject(settlement.id())) {
			return Cancellation.REFUSED;
		}

		int returned = level == null ? 0 : returnDelivered(level, settlement, project);
		// Drops the stall so the settlement carries no stale reason.
		stalls.remove(settlement.id());
		ModLog.CONSTRUCTION.info("{} cancelled its building ({}); {} delivered item(s) returned",
				settlement, project.blueprint(), returned);

		class_2561 message = class_2561.method_43469(KEY + "cancelled",
				class_2561.method_43471(nameKeyOf(project)), settlement.name()).method_27692(class_124.field_1054);
		for (class_3222 player : server.method_3760().method_14571()) {
			boolean member = settlement.roleOf(player.method_5667()).isPresent();
			boolean nearby = level != null && player.method_51469() == level
					&& player.method_24515().method_19771(settlement.townHallPos(), 64.0);

			if (member || nearby) {
				player.method_7353(message, false);
			}
		}

		return Cancellation.OK;
	}

	/**
	 * Returns the delivered materials that are not already placed on site.
	 *
	 * @return how many items were returned
	 */
	private static int returnDelivered(class_3218 level, Settlement settlement, ConstructionProject project) {
		// Blocks already standing count as spent. The refund is delivered minus spent per slot,
		// floored at zero: 64 delivered with 40 standing returns 24.
		int[] consumed = spentPerSlot(level, project);
		List<class_1799> refund = new ArrayList<>();

		for (int slot = 0; slot < project.materials().size(); slot++) {
			ConstructionProject.MaterialSlot material = project.materials().get(slot);
			int returned = Math.max(0, material.deliveredCount() - consumed[slot]);

			// The owed amount is drawn from delivery entries in order. For example, owing 24
			// against [16 of one item, 32 of another] returns 16 and 8.
			for (ConstructionProject.ItemCount delivered : material.delivered()) {
				if (returned <= 0) {
					break;
				}

				// Ids that no longer resolve, or resolve to air, are skipped without being
				// counted, so their share falls to later entries.
				class_1792 item = class_7923.field_41178.method_17966(delivered.item()).orElse(null);
				if (item == null || item == class_1802.field_8162) {
					continue;
				}

				int give = Math.min(returned, delivered.count());
				returned -= give;
				// Splits the refund into max-size stacks: 150 of an item that stacks to 64 becomes
				// 64, 64 and 22.
				for (class_1799 grant = null; give > 0; give -= grant.method_7947()) {
					grant = new class_1799(item, Math.min(give, item.method_7882()));
					refund.add(grant);
				}
			}
		}

		// Counted before storing or dropping, so the total covers both.
		int total = refund.stream().mapToInt(class_1799::method_7947).sum();

		// Back into the settlement's warehouses first; leftovers spill at the anchor.
		for (BuildingRecord building : settlement.buildings().values()) {
			// Once everything is stored, nothing is dropped.
			if (refund.isEmpty()) {
				return total;
			}

			// Only warehouses whose bounds are loaded receive items.
			if (building.type() != BuildingType.WAREHOUSE || !BuildingSurvey.isLoaded(level, building.bounds())) {
				continue;
			}

			BuildingSurvey.forEachStorage(level, building.bounds(), container -> {
				ListIterator<class_1799> stacks = refund.listIterator();
				while (stacks.hasNext()) {
					// A remainder stays in the list for the next container; fully stored stacks
					// are removed.
					class_1799 rest = ContainerTransfer.insert((class_1263) container, stacks.next());
					if (rest.method_7960()) {
						stacks.remove();
					} else {
						stacks.set(rest);
					}
				}
			});
		}

		// Whatever is left drops centred on the anchor block, one block above it.
		for (class_1799 stack : refund) {
			class_1264.method_5449(level,
					project.placement().anchor().method_10263() + 0.5,
					project.placement().anchor().method_10264() + 1.0,
					project.placement().anchor().method_10260() + 0.5,
					stack);
		}

		return total;
	}

	/**
	 * How many blocks of each requirement slot already stand in place on site, i.e. how much of each
	 * delivery was spent.
	 */
	private static int[] spentPerSlot(class_3218 level, ConstructionProject project) {
		// One counter per material slot. Each matching cell credits only the first slot whose
		// material matches.
		int[] spent = new int[project.materials().size()];
		for (int cell = 0; cell < project.structure().cellCount(); cell++) {
			Optional<class_2680> desired = project.worldState(cell);
			if (desired.isEmpty()) {
				continue;
			}

			class_2338 pos = project.worldPos(cell);
			// Unloaded or mismatched cells count as not placed, which raises the refund.
			if (!level.method_8477(pos) || !level.method_8320(pos).equals(desired.get())) {
				continue;
			}

			// Blocks without an item form give an empty stack and are not counted.
			class_1799 item = new class_1799(desired.get().method_26204().method_8389());
			if (item.method_7960()) {
				continue;
			}

			for (int slot = 0; slot < project.materials().size(); slot++) {
				if (project.materials().get(slot).resolve().filter(material -> material.matches(item)).isPresent()) {
					spent[slot]++;
					break;
				}
			}
		}

		return spent;
	}

	/** Translation key of the project's blueprint name, or the blueprint id when the blueprint is unknown. */
	private static String nameKeyOf(ConstructionProject project) {
		// The fallback id is used as a translation key, so it shows as raw text.
		return BlueprintManager.get(project.blueprint())
				.map(BlueprintDefinition::nameKey)
				.orElseGet(() -> project.blueprint().toString());
	}

	// ----------------------------------------------------------------- debug

	/** DEBUG: satisfy every missing requirement at once (activating the project like a last real delivery would). */
	public static boolean fillMaterials(MinecraftServer server, Settlement settlement) {
		// Only short slots get an extra entry under a synthetic id, for exactly the remaining
		// count. Returns false when there was no project to update.
		return SettlementManager.get(server).updateTownHallProject(settlement.id(), project -> {
			List<ConstructionProject.MaterialSlot> filled = project.materials().stream()
					.map(slot -> slot.remaining() == 0 ? slot : new ConstructionProject.MaterialSlot(
							slot.material(), slot.required(),
							concat(slot.delivered(), new ConstructionProject.ItemCount(VillageMaster.id("debug_delivery"), slot.remaining()))))
					.toList();

			ConstructionProject result = project.withMaterials(filled);

			// Only a waiting project moves to building; any other status is kept.
			return result.status() == ConstructionStatus.WAITING_FOR_MATERIALS
					? result.withStatus(ConstructionStatus.BUILDING)
					: result;
		}).isPresent();
	}

	/**
	 * DEBUG: instantly place every missing block of the current build, skipping the anchor when the
	 * project reserves it.
	 *
	 * @return how many blocks were placed, or -1 when there is nothing to build right now
	 */
	public static int debugPlaceRemaining(MinecraftServer server, Settlement settlement) {
		Optional<ConstructionProject> found = settlement.townHallProject()
				.filter(project -> project.status() == ConstructionStatus.BUILDING);

		class_3218 level = levelOf(server, settlement);
		// -1 separates "nothing to build" from a build that placed 0 blocks.
		if (found.isEmpty() || level == null || !isSiteLoaded(level, found.get())) {
			return -1;
		}

		ConstructionProject project = found.get();
		int placed = 0;

		for (int index = 0; index < project.structure().cellCount(); index++) {
			Optional<class_2680> desired = project.worldState(index);
			class_2338 pos = project.worldPos(index);

			// A reserved anchor is never overwritten; progress skips it the same way.
			if (desired.isEmpty() || project.reservesAnchor() && pos.equals(project.placement().anchor())) {
				continue;
			}

			class_2680 current = level.method_8320(pos);
			// Only a target with a collision shape is blocked by a living entity in the cell.
			boolean occupiedByEntity = !desired.get().method_26220(level, pos).method_1110()
					&& !level.method_18467(class_1309.class, new class_238(pos)).isEmpty();

			// Free space only: only air or replaceable blocks are overwritten, and no solid block is
			// placed where a living entity stands.
			if (current.equals(desired.get()) || !(current.method_45474() || current.method_26215()) || occupiedByEntity) {
				continue;
			}

			// Flag 3 notifies neighbours and sends the change to clients, as a normal placement
			// would.
			level.method_8652(pos, desired.get(), 3);
			placed++;
		}

		ModLog.CONSTRUCTION.info("Debug instant build placed {} block(s) for {}", placed, settlement);

		return placed;
	}

	private static List<ConstructionProject.ItemCount> concat(List<ConstructionProject.ItemCount> list, ConstructionProject.ItemCount extra) {
		List<ConstructionProject.ItemCount> result = new ArrayList<>(list);
		result.add(extra);
		return result;
	}

	// ----------------------------------------------------------------- lifecycle & reporting

	private static void tick(MinecraftServer server) {
		SettlementManager manager = SettlementManager.get(server);
		Set<UUID> stillActive = new HashSet<>();

		for (Settlement settlement : manager.all()) {
			Optional<ConstructionProject> project = settlement.townHallProject();
			if (project.isEmpty()) {
				continue;
			}

			// Any settlement with a project keeps its entry, whatever the status; entries of
			// settlements without one are pruned below.
			stillActive.add(settlement.id());

			switch (project.get().status()) {
				// putIfAbsent keeps a more specific reason already reported and only seeds a
				// default. A building project shows NO_BUILDER until something reports otherwise.
				case WAITING_FOR_MATERIALS -> stalls.putIfAbsent(settlement.id(), Stall.WAITING_FOR_MATERIALS);
				case BUILDING -> stalls.putIfAbsent(settlement.id(), Stall.NO_BUILDER);
				// Other statuses lose their stall every tick. This includes the BLUEPRINT_BROKEN
				// reason once the project is INVALID.
				default -> stalls.remove(settlement.id());
			}
		}

		stalls.keySet().retainAll(stillActive);
	}

	/**
	 * Overwrites any reason; tick leaves it in place while the project stays waiting or building.
	 */
	public static void reportStall(Settlement settlement, Stall reason) {
		stalls.put(settlement.id(), reason);
	}

	/** The blueprint snapshot can no longer be built, so the project is marked invalid. */
	public static void markBroken(class_3218 level, SettlementManager manager, Settlement settlement) {
		// The reason is set before the status changes; the next tick removes it because INVALID is
		// not waiting or building.
		reportStall(settlement, Stall.BLUEPRINT_BROKEN);
		manager.updateTownHallProject(settlement.id(), project -> project.withStatus(ConstructionStatus.INVALID));

		ModLog.CONSTRUCTION.error("Town Hall blueprint snapshot of {} references blocks that no longer exist; construction invalid", settlement);
	}

	public static void complete(class_3218 level, SettlementManager manager, Settlement settlement) {
		// Read before the update. With no project at all, this counts as a Town Hall finish.
		boolean townHall = settlement.townHallProject().map(ConstructionProject::reservesAnchor).orElse(true);

		// Setting the cursor to the cell count marks every cell done; the builder is released.
		manager.updateTownHallProject(settlement.id(), project -> project
				.withStatus(ConstructionStatus.COMPLETED)
				.withBuilder(Optional.empty())
				.withCursor(project.structure().cellCount()));

		// Only finishing the Town Hall build ends the founding phase.
		if (townHall && settlement.status() == SettlementStatus.FOUNDING) {
			manager.transition(settlement.id(), SettlementStatus.ESTABLISHED);
		}

		stalls.remove(settlement.id());

		ModLog.CONSTRUCTION.info("{} finished a building ({})", settlement, townHall ? "Town Hall" : "blueprint");

		class_2561 message = class_2561.method_43469(KEY + (townHall ? "completed" : "building_completed"), settlement.name())
				.method_27692(class_124.field_1065);
		for (class_3222 player : level.method_8503().method_3760().method_14571()) {
			boolean member = settlement.roleOf(player.method_5667()).isPresent();
			boolean nearby = player.method_51469() == level
					&& player.method_24515().method_19771(settlement.townHallPos(), 64.0);

			if (member || nearby) {
				player.method_7353(message, false);
			}
		}
	}

	// ----------------------------------------------------------------- display

	/**
	 * The one-line stall reason of an active project. Not shown while the project is merely waiting for
	 * materials.
	 */
	public static Optional<class_2561> stallDescription(Settlement settlement) {
		Stall stall = stallOf(settlement);
		boolean active = settlement.townHallProject().map(project -> project.status().isActive()).orElse(false);

		// Hidden for inactive projects, for NONE and for WAITING_FOR_MATERIALS.
		return !active || stall == Stall.NONE || stall == Stall.WAITING_FOR_MATERIALS
				? Optional.empty()
				: Optional.of(class_2561.method_43471(stall.translationKey()));
	}

	public static Stall stallOf(Settlement settlement) {
		return stalls.getOrDefault(settlement.id(), Stall.NONE);
	}

	/**
	 * Block-level progress of the current project, counted directly against the world. Empty when the
	 * site is not loaded.
	 *
	 * @return {@code [done, total]}
	 */
	public static Optional<int[]> progress(MinecraftServer server, Settlement settlement) {
		Optional<ConstructionProject> found = settlement.townHallProject();
		class_3218 level = levelOf(server, settlement);
		if (found.isEmpty() || level == null || !isSiteLoaded(level, found.get())) {
			return Optional.empty();
		}

		ConstructionProject project = found.get();
		// A completed project reports full without scanning the world, so blocks broken later do
		// not lower it.
		if (project.status() == ConstructionStatus.COMPLETED) {
			int total = project.structure().requiredCellCount();

			return Optional.of(new int[]{ total, total });
		}

		int done = 0;
		int total = 0;
		for (int cell = 0; cell < project.structure().cellCount(); cell++) {
			Optional<class_2680> desired = project.worldState(cell);
			class_2338 pos = project.worldPos(cell);
			// A reserved anchor is excluded from both counts.
			if (desired.isEmpty() || project.reservesAnchor() && pos.equals(project.placement().anchor())) {
				continue;
			}

			total++;
			if (level.method_8320(pos).equals(desired.get())) {
				done++;
			}
		}

		return Optional.of(new int[]{ done, total });
	}

	/**
	 * Chat lines describing the current project: its status and stall reason, the materials, the block
	 * progress, the builders and how to deliver.
	 */
	public static List<class_2561> describe(MinecraftServer server, Settlement settlement) {
		List<class_2561> lines = new ArrayList<>();

		Optional<ConstructionProject> found = settlement.townHallProject();
		if (found.isEmpty()) {
			lines.add(class_2561.method_43471(KEY + "info.none").method_27692(class_124.field_1080));

			return lines;
		}

		ConstructionProject project = found.get();

		class_5250 status = class_2561.method_43469(KEY + "info.status",
				class_2561.method_43471(project.status().translationKey()))
				.method_27692(project.status() == ConstructionStatus.COMPLETED ? class_124.field_1060 : class_124.field_1054);

		stallDescription(settlement).ifPresent(reason -> status.method_10852(class_2561.method_43470(" - ")).method_10852(reason));
		lines.add(status);

		for (ConstructionProject.MaterialSlot slot : project.materials()) {
			class_2561 name = slot.resolve()
					.map(MaterialRequirement.Material::displayName)
					.orElse(class_2561.method_43470(slot.material()));

			// Delivered is capped for display: 70 delivered of 64 shows 64/64.
			lines.add(class_2561.method_43470(" - " + Math.min(slot.deliveredCount(), slot.required()) + "/" + slot.required() + " ").method_10852(name)
					.method_27692(slot.remaining() == 0 ? class_124.field_1060 : class_124.field_1068));
		}

		progress(server, settlement).ifPresent(p -> lines.add(class_2561.method_43469(KEY + "info.blocks", p[0], p[1]).method_27692(class_124.field_1075)));

		// The builder count is shown only while building.
		int builders = settlement.labour().workersOf(JobType.BUILDER).size();
		if (project.status() == ConstructionStatus.BUILDING) {
			lines.add(class_2561.method_43469(KEY + "info.builders", builders).method_27692(class_124.field_1080));
		}

		if (project.status() == ConstructionStatus.WAITING_FOR_MATERIALS) {
			lines.add(class_2561.method_43471(KEY + "info.how_to_deliver").method_27695(class_124.field_1063, class_124.field_1056));
		}

		return lines;
	}

	/**
	 * Only the four corners of the box are tested, all at one shared height; chunks between them
	 * are not checked.
	 */
	private static boolean isSiteLoaded(class_3218 level, ConstructionProject project) {
		class_3341 box = project.placement().bounds(project.footprint());

		return level.method_8477(new class_2338(box.method_35415(), box.method_35416(), box.method_35417()))
				&& level.method_8477(new class_2338(box.method_35418(), box.method_35416(), box.method_35420()))
				&& level.method_8477(new class_2338(box.method_35415(), box.method_35416(), box.method_35420()))
				&& level.method_8477(new class_2338(box.method_35418(), box.method_35416(), box.method_35417()));
	}

	@Nullable
	private static class_3218 levelOf(MinecraftServer server, Settlement settlement) {
		// Null when the server has no such level; callers treat that as the site not being loaded.
		return server.method_3847(class_5321.method_29179(class_7924.field_41223, settlement.dimension()));
	}
}
