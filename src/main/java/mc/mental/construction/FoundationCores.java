package mc.mental.construction;

import java.util.Optional;
import java.util.UUID;

import mc.mental.block.ModBlocks;
import mc.mental.blueprint.BlueprintDefinition;
import mc.mental.blueprint.BlueprintManager;
import mc.mental.debug.ModLog;
import mc.mental.network.SettlementScreenNetworking;
import mc.mental.placement.TownHallPlacement;
import mc.mental.settlement.Settlement;
import mc.mental.settlement.SettlementManager;
import mc.mental.village.SettlementStats;

import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

/** The foundation core: placed on the recorded {@code townHallPos}, it is the player's anchor to
 *  a settlement and is protected by its {@link Settlement}. Materials are delivered through
 *  {@link ConstructionSites}. */
public final class FoundationCores {

    /** Status of the foundation core against live world state. */
    public enum CoreState {
        /** The position holds the core linked to the settlement. */
        PRESENT,
        /** The position is loaded but holds no core linked to the settlement. */
        MISSING,
        /** The foundation chunk or its dimension is not loaded; unloaded ground is never touched. */
        NOT_LOADED,
        /** The settlement has no recorded foundation slot. */
        NOT_EXPECTED
    }

    /**
     * Prefix for every translation key this class sends.
     */
    private static final String KEY = "construction.village-master.core.";

    private FoundationCores() {
    }

    /** Registers break protection: a linked core can only be broken by players allowed to
     *  administer its settlement. */
    public static void registerEvents() {
        PlayerBlockBreakEvents.BEFORE.register((world, player, pos, state, blockEntity) -> {
            // Other blocks and non-server players are never blocked here.
            if (!state.method_27852(ModBlocks.FOUNDATION_CORE) || !(player instanceof class_3222 serverPlayer)) {
                return true;
            }
            Optional<Settlement> settlement = linkedSettlement(serverPlayer.method_51469(), pos);
            // Only a core that resolves to a settlement is protected; orphan cores break freely.
            if (settlement.isPresent()
                    && !SettlementManager.get(serverPlayer.method_51469().method_8503())
                    .canAdminister(serverPlayer, settlement.get())) {
                serverPlayer.method_7353(class_2561.method_43469(KEY + "protected", settlement.get().name())
                        .method_27692(class_124.field_1061), true);
                return false;
            }
            // Permitted breaks of a linked core are logged with the settlement and player.
            settlement.ifPresent(owner -> ModLog.CONSTRUCTION.warn("Foundation core of {} removed by {} at {}",
                    owner, serverPlayer.method_5477().getString(), pos));
            return true;
        });
    }

    /** Places the core at the given position, or keeps a core block already standing there, and
     *  links it to its settlement. A core that cannot be linked is removed again.
     *  @return whether the core was placed and linked */
    public static boolean place(class_3218 world, class_2338 townHallPos, UUID settlementId) {
        // An existing core block is kept; otherwise a new one is placed, and a failed placement
        // returns false.
        if (!world.method_8320(townHallPos).method_27852(ModBlocks.FOUNDATION_CORE)
                && !world.method_8652(townHallPos, ModBlocks.FOUNDATION_CORE.method_9564(), 3)) {
            return false;
        }
        if (world.method_8321(townHallPos) instanceof FoundationCoreBlockEntity core) {
            // Replaces any link the existing core already had.
            core.link(settlementId);
            return true;
        }
        // Reached only when the position holds no core block entity after placement.
        world.method_8652(townHallPos, class_2246.field_10124.method_9564(), 3); // never leave an unlinked core behind
        return false;
    }

    /** Where the settlement's foundation core stands relative to its plan. Read-only:
     *  it never loads a chunk, never touches ground. */
    public static CoreState inspect(MinecraftServer server, Settlement settlement) {
        if (settlement.townHallPlan().isEmpty()) {
            return CoreState.NOT_EXPECTED;
        }
        class_3218 world = levelOf(server, settlement);
        class_2338 pos = settlement.townHallPos();
        // A null level means the dimension is not available; neither case loads anything.
        if (world == null || !world.method_8477(pos)) {
            return CoreState.NOT_LOADED;
        }
        // An unlinked core or one linked to another settlement counts as missing.
        return isLinkedCore(world, pos, settlement.id()) ? CoreState.PRESENT : CoreState.MISSING;
    }

    /** Removes the settlement's core. Only a present, linked core is ever removed.
     *  @return the state found before removal */
    public static CoreState removeFor(MinecraftServer server, Settlement settlement) {
        CoreState state = inspect(server, settlement);
        if (state == CoreState.PRESENT) {
            // The level is non-null here because PRESENT is only returned when it was found.
            levelOf(server, settlement).method_8652(settlement.townHallPos(), class_2246.field_10124.method_9564(),
                    3);
        }
        return state;
    }

    /** Places a fresh core for a settlement whose core is missing, as long as the slot is free or
     *  already holds a core.
     *  @return an error message, or empty on success */
    public static Optional<class_2561> restore(MinecraftServer server, Settlement settlement) {
        CoreState state = inspect(server, settlement);
        if (state == CoreState.PRESENT) {
            return Optional.of(class_2561.method_43471(KEY + "restore.already_present"));
        }
        if (state == CoreState.NOT_LOADED) {
            return Optional.of(class_2561.method_43469(KEY + "restore.not_loaded", settlement.townHallPos().method_23854()));
        }
        if (state == CoreState.NOT_EXPECTED) {
            return Optional.of(class_2561.method_43471(KEY + "restore.not_expected"));
        }
        // The state is MISSING here, so the level exists and the chunk is loaded.
        class_3218 world = levelOf(server, settlement);
        class_2338 pos = settlement.townHallPos();
        class_2680 current = world.method_8320(pos);
        // Free or replaceable ground, or a core block already standing there, may be used.
        // Anything else is reported by its block name.
        if (!current.method_26215() && !current.method_45474() && !current.method_27852(ModBlocks.FOUNDATION_CORE)) {
            return Optional.of(class_2561.method_43469(KEY + "restore.blocked", current.method_26204().method_9518()));
        }
        if (!place(world, pos, settlement.id())) {
            return Optional.of(class_2561.method_43471(KEY + "restore.failed"));
        }
        ModLog.CONSTRUCTION.info("Restored foundation core of {}", settlement);
        return Optional.empty();
    }

    /** Interaction with an item in hand: material the site wants is delivered; anything else
     *  falls through to the bare-hand interaction. */
    public static void onUseWithItem(class_3222 player, class_2338 pos, class_1799 stack) {
        Optional<Settlement> settlement = linkedSettlement(player.method_51469(), pos);
        // Only a core resolving to a settlement takes deliveries; unwanted items get the bare-hand
        // handling.
        if (!settlement.isEmpty() && ConstructionSites.wants(settlement.get(), stack)) {
            ConstructionSites.deliverStack(player, settlement.get(), stack);
            return;
        }
        onUse(player, pos);
    }

    /** The bare-hand interaction: removes unlinked cores while settlement data can be trusted,
     *  delivers inventory materials while sneaking, and otherwise opens the settlement screen,
     *  falling back to a chat overview. */
    public static void onUse(class_3222 player, class_2338 pos) {
        class_3218 world = player.method_51469();
        // The raw link is read only for the orphan log line.
        Optional<UUID> linkedId = world.method_8321(pos) instanceof FoundationCoreBlockEntity core
                ? core.settlementId()
                : Optional.empty();
        Optional<Settlement> settlement = linkedSettlement(world, pos);
        // While the manager is read-only or has quarantined entries, an unresolved link may still
        // belong to a settlement. The core is left alone and the player is told why.
        if (settlement.isEmpty() && !canTrustSettlementData(player.method_51469().method_8503())) {
            player.method_7353(class_2561.method_43471(KEY + "data_unavailable").method_27692(class_124.field_1061), false);
            return;
        }
        // Any player can remove an orphan core this way; no administer check applies.
        if (settlement.isEmpty()) {
            ModLog.CONSTRUCTION.warn("Removing unlinked foundation core at {} {} (link {})",
                    world.method_27983().method_29177(), pos, linkedId.orElse(null));
            world.method_8652(pos, class_2246.field_10124.method_9564(), 3);
            player.method_7353(class_2561.method_43471(KEY + "orphan_removed").method_27692(class_124.field_1080), false);
            return;
        }
        // Sneaking delivers from the inventory instead of opening the screen.
        if (player.method_5715()) {
            ConstructionSites.deliverInventory(player, settlement.get());
            return;
        }
        if (!SettlementScreenNetworking.open(player, settlement.get())) {
            sendSiteInfo(player, settlement.get());
        }
    }

    /** Read-only chat overview, used when the settlement screen cannot be opened. */
    private static void sendSiteInfo(class_3222 player, Settlement settlement) {
        send(player, class_2561.method_43470("== " + settlement.name() + " ==").method_27692(class_124.field_1065));
        send(player, class_2561.method_43469(KEY + "info.site", class_2561.method_43471(settlement.status().translationKey()))
                .method_27692(class_124.field_1054));
        send(player, class_2561.method_43469(KEY + "info.territory", settlement.territory().primary().radius())
                .method_27692(class_124.field_1080));
        SettlementStats stats = settlement.stats();
        send(player, class_2561.method_43469(KEY + "info.population", stats.population(), stats.adults(), stats.children(),
                        stats.employed(), stats.unemployedAdults())
                .method_27692(class_124.field_1075));
        send(player, class_2561.method_43469(KEY + "info.landmarks", stats.beds(), stats.jobSites(), stats.bells())
                .method_27692(class_124.field_1075));
        // Safe to unwrap: callers pass a settlement from linkedSettlement, which requires a plan.
        TownHallPlacement plan = settlement.townHallPlan().orElseThrow();
        Optional<BlueprintDefinition> blueprint = BlueprintManager.get(plan.blueprint());
        // With the blueprint gone but a project recorded, only the site description is shown.
        if (blueprint.isEmpty() && settlement.townHallProject().isPresent()) {
            ConstructionSites.describe(player.method_51469().method_8503(), settlement).forEach(line -> send(player, line));
            return;
        }
        if (blueprint.isEmpty()) {
            send(player, class_2561.method_43469(KEY + "info.blueprint_missing", plan.blueprint().toString())
                    .method_27692(class_124.field_1061));
            return;
        }
        BlueprintDefinition definition = blueprint.get();
        send(player, class_2561.method_43469(KEY + "info.blueprint", class_2561.method_43471(definition.nameKey()),
                        definition.footprint().sizeX(), definition.footprint().sizeY(), definition.footprint().sizeZ())
                .method_27692(class_124.field_1080));
        ConstructionSites.describe(player.method_51469().method_8503(), settlement).forEach(line -> send(player, line));
    }

    /** The settlement a foundation core actually belongs to: a linked, plan-carrying settlement
     *  recorded at this very position in this dimension. Checking both sides rejects copied block
     *  entities whose link survived relocation and settlements pointing at positions they do not
     *  occupy. */
    public static Optional<Settlement> linkedSettlement(class_3218 world, class_2338 pos) {
        if (!(world.method_8321(pos) instanceof FoundationCoreBlockEntity core)) {
            return Optional.empty();
        }
        // All three conditions must hold. A relocated core with a stale link, or a settlement
        // whose recorded position or dimension differs, resolves to empty.
        return core.settlementId()
                .flatMap(id -> SettlementManager.get(world.method_8503()).get(id))
                .filter(settlement -> settlement.townHallPlan().isPresent()
                        && settlement.dimension().equals(world.method_27983().method_29177())
                        && settlement.townHallPos().equals(pos));
    }

    private static boolean canTrustSettlementData(MinecraftServer server) {
        SettlementManager manager = SettlementManager.get(server);
        // Either condition means settlement lookups may miss settlements that do exist.
        return !manager.isReadOnly() && manager.quarantinedCount() == 0;
    }

    private static boolean isLinkedCore(class_3218 world, class_2338 pos, UUID settlementId) {
        return world.method_8321(pos) instanceof FoundationCoreBlockEntity core
                && core.settlementId().filter(settlementId::equals).isPresent();
    }

    @Nullable
    private static class_3218 levelOf(MinecraftServer server, Settlement settlement) {
        // Null when the settlement's dimension is not available on this server.
        return server.method_3847(class_5321.method_29179(class_7924.field_41223, settlement.dimension()));
    }

    private static void send(class_3222 player, class_2561 message) {
        player.method_7353(message, false);
    }
}
