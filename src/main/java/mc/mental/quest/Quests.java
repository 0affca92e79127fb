package mc.mental.quest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import mc.mental.compat.VersionCompat;
import mc.mental.debug.ModLog;
import mc.mental.network.QuestNetworking;
import mc.mental.resident.ResidentRecord;
import mc.mental.settlement.Settlement;
import mc.mental.settlement.SettlementManager;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1646;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_4140;
import net.minecraft.server.MinecraftServer;

/**
 * The quest lifecycle: what happens when one is accepted, advanced, completed or dropped, and the
 * world events that advance it. {@link QuestOffers} decides *whether* a villager has anything to ask
 * for; this class decides what the player and the settlement <em>do</em> about it.
 *
 * <p>All changes go to the settlement's quest log through {@link SettlementManager#updateQuests}.
 */
public final class Quests {
	/** Ticks between polls of settlement-work objectives. */
	private static final int WORK_CHECK_INTERVAL = 100;

	/** Goodwill each settlement loses per in-game day. */
	private static final int GOODWILL_DECAY_PER_DAY = 1;

	/**
	 * One in-game day. It drives the daily goodwill decay, the day part of offer seeds and the
	 * one-day cooldowns.
	 */
	private static final long TICKS_PER_DAY = 24_000L;

	/** How long a held villager stays still and faces the player before the hold lapses. */
	private static final long HOLD_TICKS = 60L;

	/** Villagers currently held, by player, and the tick each hold runs out. */
	private static final Map<UUID, Hold> holds = new HashMap<>();

	/**
	 * Keyed by player, so a player holds at most one villager; a new hold replaces the old one.
	 */
	private record Hold(UUID villager, long until) {
	}

	private Quests() {
	}

	/** Hooks the events quest objectives advance on. */
	public static void register() {
		// Only deaths whose attacker is a server player count towards hunts.
		ServerLivingEntityEvents.AFTER_DEATH.register((entity, source) -> {
			class_1297 attacker = source.method_5529();
			if (attacker instanceof class_3222 killer) {
				onKill(killer, entity);
			}
		});
		ServerTickEvents.END_SERVER_TICK.register(server -> {
			long now = server.method_30002().method_8510();
			holdStill(server, now);
			// Work objectives are polled, so their progress can lag the settlement by up to
			// WORK_CHECK_INTERVAL ticks.
			if (now % WORK_CHECK_INTERVAL == 0) {
				tickWorkQuests(server);
			}
			if (now % TICKS_PER_DAY == 0) {
				decayGoodwill(server);
			}
		});
		// Both maps are static and outlive a server. Clearing them here keeps templates and holds
		// from leaking into the next server started in the same process.
		ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
			QuestTemplates.clear();
			holds.clear();
		});
		// Using an adult resident villager while sneaking, or one with no trades, opens the quest board.
		UseEntityCallback.EVENT.register((player, level, hand, entity, hit) -> {
			// Every rejection returns the same result as a non-villager target, leaving the normal
			// interaction to proceed.
			if (level.method_8608()
				|| hand != class_1268.field_5808
				|| !(entity instanceof class_1646 villager)
			) {
				return class_1269.field_5811;
			}
			if (!(player instanceof class_3222 serverPlayer)) {
				return class_1269.field_5811;
			}
			if (villager.method_6109() || !(player.method_5715() || villager.method_8264().isEmpty())) {
				return class_1269.field_5811;
			}
			// The interaction is consumed only when the villager is a settlement resident and the
			// board actually opened.
			return settlementOf(serverPlayer.method_51469().method_8503(), villager).isEmpty()
				? class_1269.field_5811
				: QuestNetworking.open(serverPlayer, villager)
				? class_1269.field_5812
				: class_1269.field_5811;
		});
	}

	/** The settlement {@code villager} belongs to, if any. */
	public static Optional<Settlement> settlementOf(MinecraftServer server, class_1646 villager) {
		return SettlementManager.get(server).settlementOfResident(villager.method_5667());
	}

	/** The player's standing with this villager, fresh if none is recorded yet. */
	public static QuestStanding standing(Settlement settlement, UUID villager, UUID player) {
		return settlement.quests().standingOrFresh(villager, player);
	}

	/**
	 * The single quest this villager will ask this player for <em>now</em>, or empty when the player
	 * already has a quest from it or nothing is selected.
	 *
	 * <p>While the standing is on cooldown its persisted {@code offerSeed} is reused; otherwise the
	 * seed is derived from the completed and abandoned counts plus the current day.
	 */
	public static Optional<QuestOffers.Offer> currentOffer(Settlement settlement, ResidentRecord resident,
														   UUID player, long now) {
		QuestStanding standing = standing(settlement, resident.entityId(), player);
		// A villager asks one player for at most one quest at a time.
		if (standing.active().isPresent()) {
			return Optional.empty();
		}
		return QuestOffers.select(context(standing, resident, now), QuestTemplates.all());
	}

	/** The offers this villager has that the player's standing does not unlock yet. */
	public static List<QuestOffers.Offer> lockedOffers(Settlement settlement, ResidentRecord resident,
													   UUID player, long now) {
		return QuestOffers.locked(context(standing(settlement, resident.entityId(), player), resident, now),
			QuestTemplates.all());
	}

	private static QuestOffers.Context context(QuestStanding standing, ResidentRecord resident, long now) {
		// A stored seed of 0 counts as none. Otherwise the day term changes the seed once per day:
		// now 50,000 adds 2.
		long seed = standing.offerSeed() != 0L && now < standing.cooldownUntilGameTime()
			? standing.offerSeed()
			: QuestOffers.nextSeed(standing.resident(), standing.player(),
			standing.completed(), standing.abandoned()) + now / TICKS_PER_DAY;
		return new QuestOffers.Context(standing.reputation(), resident.profession(), seed, standing.recentTemplates());
	}

	/** The outcome of a villager-menu action, with the message worth showing on refusal. */
	public record Outcome(boolean ok, String messageKey) {
		public static final Outcome ACCEPTED = new Outcome(true, "quest.village-master.accepted");
		public static final Outcome COMPLETED = new Outcome(true, "quest.village-master.completed");
		public static final Outcome ABANDONED = new Outcome(true, "quest.village-master.abandoned");

		public static Outcome refused(String key) {
			return new Outcome(false, key);
		}
	}

	/**
	 * Accepts the quest {@code expected} names, which must be the one currently on offer. Taking a
	 * quest hands over anything it {@link QuestTemplate#provides supplies}.
	 */
	public static Outcome accept(class_3222 player, class_1646 villager, class_2960 expected) {
		MinecraftServer server = player.method_51469().method_8503();
		Optional<Settlement> found = settlementOf(server, villager);
		if (found.isEmpty()) {
			// Both checks are needed: the settlement index and the resident record are looked up
			// separately.
			return Outcome.refused("quest.village-master.refused.not_a_resident");
		}
		Settlement settlement = found.get();
		ResidentRecord resident = settlement.residents().get(villager.method_5667());
		if (resident == null) {
			return Outcome.refused("quest.village-master.refused.not_a_resident");
		}
		long now = server.method_30002().method_8510();
		QuestStanding standing = standing(settlement, villager.method_5667(), player.method_5667());
		if (standing.active().isPresent()) {
			return Outcome.refused("quest.village-master.refused.already_busy");
		}
		// The offer is recomputed here, and the requested id must match it. A menu opened before
		// the offer changed is refused.
		Optional<QuestOffers.Offer> offer = currentOffer(settlement, resident, player.method_5667(), now);
		if (offer.isEmpty() || !offer.get().id().equals(expected)) {
			return Outcome.refused("quest.village-master.refused.nothing_offered");
		}
		QuestTemplate template = offer.get().template();
		ActiveQuest quest = ActiveQuest.start(offer.get().id(), 1, now);
		// The map target is chosen once, at acceptance, with the level's random source, and stored
		// with its dimension.
		if (template.objective() instanceof QuestObjective.Cartography cartography) {
			class_3218 level = (class_3218) villager.method_37908();
			class_2338 target = QuestObjectives.pickTarget(
				level, villager.method_24515(), cartography, level.method_8409());
			quest = quest.withTarget(target, level.method_27983().method_29177());
		}
		QuestStanding updated = standing.accepting(quest);
		// Items are handed over only after the standing is saved, so a refused save gives nothing
		// away.
		if (!store(server, settlement, updated)) {
			return Outcome.refused("quest.village-master.refused.save_read_only");
		}
		template.providedCopies().forEach(stack -> give(player, stack));
		ModLog.QUEST.debug("{} accepted {} from villager {}",
			player.method_5477().getString(), offer.get().id(), villager.method_5667());
		return Outcome.ACCEPTED;
	}

	/**
	 * Hands the items in, if the objective is met. An objective that is not yet met refuses with its
	 * own message, naming what the villager is still waiting for.
	 */
	public static Outcome turnIn(class_3222 player, class_1646 villager) {
		MinecraftServer server = player.method_51469().method_8503();
		Optional<Settlement> found = settlementOf(server, villager);
		if (found.isEmpty()) {
			return Outcome.refused("quest.village-master.refused.not_a_resident");
		}
		Settlement settlement = found.get();
		QuestStanding standing = standing(settlement, villager.method_5667(), player.method_5667());
		Optional<ActiveQuest> active = standing.active();
		if (active.isEmpty()) {
			return Outcome.refused("quest.village-master.refused.nothing_active");
		}
		Optional<QuestTemplate> template = QuestOffers.templateOf(active.get());
		if (template.isEmpty()) {
			// A template removed by a reload cannot be completed. Dropping the quest costs no
			// reputation, since abandon's penalty falls back to 0 when the template is gone.
			abandon(player, villager);
			return Outcome.refused("quest.village-master.refused.template_gone");
		}
		QuestObjective objective = template.get().objective();
		QuestObjectives.HandIn ready = QuestObjectives.check(player, settlement, active.get(), objective);
		if (!ready.ready()) {
			return Outcome.refused(ready.messageKey());
		}
		long now = server.method_30002().method_8510();
		QuestReward reward = template.get().reward();
		// The next seed is computed with the counts as they will be after this completion, and the
		// cooldown runs one day.
		QuestStanding completed = standing.completing(
			reward.reputation(),
			QuestOffers.nextSeed(standing.resident(), standing.player(),
				standing.completed() + 1, standing.abandoned()),
			now + TICKS_PER_DAY);
		// The standing and the settlement's goodwill are written in one update, so neither is
		// saved without the other.
		boolean saved = SettlementManager.get(server).updateQuests(settlement.id(),
			log -> log.with(completed).withGoodwill(log.goodwill() + reward.goodwill())).isPresent();
		if (!saved) {
			return Outcome.refused("quest.village-master.refused.save_read_only");
		}
		// Items are taken and rewards given only after a successful save, so a refusal leaves the
		// inventory untouched.
		QuestObjectives.consume(player, objective);
		reward.copies().forEach(stack -> give(player, stack));
		ModLog.QUEST.debug("{} completed {} for villager {}",
			player.method_5477().getString(), active.get().template(), villager.method_5667());
		return Outcome.COMPLETED;
	}

	/** Drops the active quest, answering for it with {@link QuestTemplate#penalty() the template's penalty}. */
	public static Outcome abandon(class_3222 player, class_1646 villager) {
		MinecraftServer server = player.method_51469().method_8503();
		Optional<Settlement> found = settlementOf(server, villager);
		if (found.isEmpty()) {
			return Outcome.refused("quest.village-master.refused.not_a_resident");
		}
		Settlement settlement = found.get();
		QuestStanding standing = standing(settlement, villager.method_5667(), player.method_5667());
		if (standing.active().isEmpty()) {
			return Outcome.refused("quest.village-master.refused.nothing_active");
		}
		// Penalty 0 when the template is no longer loaded.
		int penalty = QuestOffers.templateOf(standing.active().get())
			.map(QuestTemplate::penalty).orElse(0);
		long now = server.method_30002().method_8510();
		QuestStanding updated = standing.abandoning(
			penalty,
			QuestOffers.nextSeed(standing.resident(), standing.player(),
				standing.completed(), standing.abandoned() + 1),
			now + TICKS_PER_DAY);
		return store(server, settlement, updated) ? Outcome.ABANDONED
			: Outcome.refused("quest.village-master.refused.save_read_only");
	}

	// ---------------------------------------------------------------------------------------------
	// events

	private static void onKill(class_3222 killer, class_1309 victim) {
		MinecraftServer server = killer.method_51469().method_8503();
		SettlementManager manager = SettlementManager.get(server);
		UUID playerId = killer.method_5667();
		// Every settlement is scanned, so one kill can advance this player's hunts in several
		// settlements at once.
		for (Settlement settlement : manager.all()) {
			List<QuestStanding> standings = settlement.quests().standings();
			if (standings.isEmpty()) {
				continue;
			}
			for (QuestStanding standing : standings) {
				Optional<ActiveQuest> active = standing.active();
				if (active.isEmpty() || !standing.player().equals(playerId)) {
					continue;
				}
				Optional<QuestTemplate> template = QuestOffers.templateOf(active.get());
				if (template.isEmpty() || !(template.get().objective() instanceof QuestObjective.Hunt hunt)) {
					continue;
				}
				if (!huntMatches(hunt, victim, settlement)) {
					continue;
				}
				ActiveQuest advanced = QuestProgress.counted(active.get(), hunt, 1);
				// Stored only when progress actually changed, which avoids a settlement write per
				// unrelated kill.
				if (!advanced.equals(active.get())) {
					store(server, settlement, standing.withActive(Optional.of(advanced)));
				}
			}
		}
	}

	private static boolean huntMatches(QuestObjective.Hunt hunt, class_1309 victim, Settlement settlement) {
		// A given entity type takes precedence and the tag is consulted only without one. With
		// neither, nothing matches.
		boolean isTarget = hunt.entity().map(type -> victim.method_5864() == type)
			.orElseGet(() -> hunt.tag().map(tag -> victim.method_5864().method_20210(tag)).orElse(false));
		if (!isTarget) {
			return false;
		}
		if (!hunt.withinTerritory()) {
			return true;
		}
		// The territory test sees only two block coordinates, so the dimension must be compared
		// first.
		return victim.method_37908().method_27983().method_29177().equals(settlement.dimension())
			&& settlement.territory().contains(
			victim.method_24515().method_10263(), victim.method_24515().method_10260());
	}

	/** Updates settlement-work quests with the progress observed in their settlement. */
	private static void tickWorkQuests(MinecraftServer server) {
		SettlementManager manager = SettlementManager.get(server);
		for (Settlement settlement : manager.all()) {
			List<QuestStanding> standings = settlement.quests().standings();
			if (standings.isEmpty()) {
				continue;
			}
			for (QuestStanding standing : standings) {
				Optional<ActiveQuest> active = standing.active();
				if (active.isEmpty()) {
					continue;
				}
				Optional<QuestTemplate> template = QuestOffers.templateOf(active.get());
				if (template.isEmpty() || !(template.get().objective() instanceof QuestObjective.SettlementWork work)) {
					continue;
				}
				// Progress is set from the settlement's current measure, not incremented.
				ActiveQuest observed = QuestProgress.observed(active.get(), work,
					SettlementGoals.progress(settlement, work));
				if (!observed.equals(active.get())) {
					store(server, settlement, standing.withActive(Optional.of(observed)));
				}
			}
		}
	}

	private static void decayGoodwill(MinecraftServer server) {
		SettlementManager manager = SettlementManager.get(server);
		for (Settlement settlement : manager.all()) {
			// Only settlements above 0 decay. With a decay of 1 per day, goodwill stops at 0.
			if (settlement.quests().goodwill() > 0) {
				manager.updateQuests(settlement.id(),
					log -> log.withGoodwill(log.goodwill() - GOODWILL_DECAY_PER_DAY));
			}
		}
	}

	// ---------------------------------------------------------------------------------------------
	// holding villagers still

	/** Holds the villager still, facing the player, for {@link #HOLD_TICKS}. */
	public static void hold(class_3222 player, class_1646 villager) {
		// The deadline is measured in game time. Calling again extends the hold and replaces any
		// other villager this player held.
		holds.put(player.method_5667(),
			new Hold(villager.method_5667(), player.method_51469().method_8510() + HOLD_TICKS));
	}

	/** Lets a villager move again once its conversation is over. */
	public static void release(UUID player) {
		holds.remove(player);
	}

	private static void holdStill(MinecraftServer server, long now) {
		if (holds.isEmpty()) {
			return;
		}
		// A hold ends when it expires, the player is offline, or the villager is missing, dead or
		// in another level.
		holds.entrySet().removeIf(entry -> {
			if (now >= entry.getValue().until()) {
				return true;
			}
			class_3222 player = server.method_3760().method_14602(entry.getKey());
			if (player == null) {
				return true;
			}
			class_1297 entity = VersionCompat.entityInAnyDimension(player, entry.getValue().villager());
			if (!(entity instanceof class_1646 villager)) {
				return true;
			}
			if (!villager.method_5805() || villager.method_37908() != player.method_51469()) {
				return true;
			}
			// This runs every tick while the hold lasts, because the villager's AI would otherwise
			// resume walking on the next tick.
			villager.method_5942().method_6340();
			villager.method_18868().method_18875(class_4140.field_18445);
			villager.method_5988().method_6226(player, 30f, 30f);
			return false;
		});
	}

	/**
	 * An empty result from updateQuests is reported by callers as a read-only save.
	 */
	private static boolean store(MinecraftServer server, Settlement settlement, QuestStanding standing) {
		return SettlementManager.get(server)
			.updateQuests(settlement.id(), log -> log.with(standing))
			.isPresent();
	}

	private static void give(class_3222 player, class_1799 stack) {
		// Empty stacks are skipped rather than inserted or dropped.
		if (stack.method_7960()) {
			return;
		}
		// Whatever the inventory does not take is dropped at the player instead of being lost.
		if (!player.method_31548().method_7394(stack)) {
			player.method_7328(stack, false);
		}
	}
}
