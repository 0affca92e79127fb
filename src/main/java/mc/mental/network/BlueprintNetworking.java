/*
 * Runs the server side of the blueprint catalogue. register() declares the outgoing Catalogue type
 * and the incoming Select, Capture and Delete types, and routes each incoming payload to its
 * handler. openCatalogue builds the list the client shows; select binds an id to the held
 * blueprint, capture saves the player's stored survey box as a new blueprint, and delete removes a
 * captured one. Each handler first passes the per-player rate limit in lastAction, then checks
 * permissions and inputs, replying with a message key on each refusal.
 */
package mc.mental.network;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import mc.mental.blueprint.BlueprintCapture;
import mc.mental.blueprint.BlueprintDefinition;
import mc.mental.blueprint.BlueprintManager;
import mc.mental.blueprint.MaterialRequirement;
import mc.mental.building.BuildingSurveyor;
import mc.mental.compat.VersionCompat;
import mc.mental.debug.ModLog;
import mc.mental.item.BlueprintItem;
import mc.mental.item.ModItems;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3341;

public final class BlueprintNetworking {
    /**
     * Prefix for reply keys, e.g. KEY + "not_holding" gives blueprint.village-master.not_holding.
     */
    private static final String KEY = "blueprint.village-master.";
    /**
     * An action within this many ticks of the player's last accepted one is ignored; after an
     * action at tick 100, the next is accepted from tick 110.
     */
    private static final int MIN_TICKS_BETWEEN_ACTIONS = 10;
    /**
     * Last accepted action tick per player UUID, shared by all three handlers, so one limit covers
     * select, capture and delete together.
     */
    private static final Map<UUID, Long> lastAction = new HashMap<>();

    private BlueprintNetworking() {
    }

    /**
     * Payload types are registered with PayloadTypeRegistry before the receivers that use them;
     * Catalogue is registered only for sending, the other three only for receiving.
     */
    public static void register() {
        PayloadTypeRegistry.playS2C().register(BlueprintPayloads.Catalogue.TYPE,
                BlueprintPayloads.Catalogue.CODEC);
        PayloadTypeRegistry.playC2S().register(BlueprintPayloads.Select.TYPE,
                BlueprintPayloads.Select.CODEC);
        PayloadTypeRegistry.playC2S().register(BlueprintPayloads.Capture.TYPE,
                BlueprintPayloads.Capture.CODEC);
        PayloadTypeRegistry.playC2S().register(BlueprintPayloads.Delete.TYPE,
                BlueprintPayloads.Delete.CODEC);
        ServerPlayNetworking.registerGlobalReceiver(BlueprintPayloads.Select.TYPE, (payload, context) ->
                select(context.player(), payload));
        ServerPlayNetworking.registerGlobalReceiver(BlueprintPayloads.Capture.TYPE, (payload, context) ->
                capture(context.player(), payload));
        ServerPlayNetworking.registerGlobalReceiver(BlueprintPayloads.Delete.TYPE, (payload, context) ->
                delete(context.player(), payload));
    }

    /**
     * Sends nothing when the client cannot receive Catalogue, and replies with client_missing
     * instead.
     */
    public static void openCatalogue(class_3222 player, class_1268 hand) {
        if (!ServerPlayNetworking.canSend(player, BlueprintPayloads.Catalogue.TYPE)) {
            player.method_7353(class_2561.method_43471("placement.village-master.client_missing"), false);
            return;
        }
        List<BlueprintPayloads.Entry> entries = new ArrayList<>();
        // Walks BlueprintManager.ids() in its own order and stops once MAX_ENTRIES rows are
        // collected, the same bound the Catalogue codec is built with.
        for (class_2960 id : BlueprintManager.ids()) {
            // orElseThrow relies on every id from ids() resolving through get().
            BlueprintDefinition definition = BlueprintManager.get(id).orElseThrow();
            // materials sums all requirement counts, e.g. 20 and 4 give 24; captured is true for
            // ids in the BlueprintCapture namespace.
            entries.add(new BlueprintPayloads.Entry(id, definition.nameKey(), definition.footprint().sizeX(),
                    definition.footprint().sizeY(), definition.footprint().sizeZ(),
                    definition.materials().stream().mapToInt(MaterialRequirement::count).sum(),
                    id.method_12836().equals(BlueprintCapture.NAMESPACE)));
            if (entries.size() >= BlueprintPayloads.MAX_ENTRIES) {
                break;
            }
        }
        // Preselects the blueprint already bound to the stack in that hand, or TOWN_HALL_ID when
        // none is bound.
        class_2960 selected = BlueprintItem.blueprintOf(player.method_5998(hand))
                .orElse(BlueprintManager.TOWN_HALL_ID);
        ServerPlayNetworking.send(player, new BlueprintPayloads.Catalogue(hand, selected, entries));
    }

    /**
     * The hand and id come from the client, so the stack in that hand must be a blueprint item and
     * the id must resolve in BlueprintManager before bind is called.
     */
    private static void select(class_3222 player, BlueprintPayloads.Select payload) {
        if (rateLimited(player)) {
            return;
        }
        class_1799 stack = player.method_5998(payload.hand());
        if (!stack.method_31574(ModItems.BLUEPRINT)) {
            player.method_7353(class_2561.method_43471(KEY + "not_holding")
                    .method_27692(class_124.field_1061), true);
            return;
        }
        Optional<BlueprintDefinition> definition = BlueprintManager.get(payload.blueprint());
        if (definition.isEmpty()) {
            player.method_7353(class_2561.method_43471(KEY + "unknown")
                    .method_27692(class_124.field_1061), true);
            return;
        }
        BlueprintItem.bind(stack, payload.blueprint());
        player.method_7353(class_2561.method_43469(KEY + "selected",
                        class_2561.method_43471(definition.get().nameKey()))
                .method_27692(class_124.field_1060), true);
    }

    /**
     * Only gamemasters may delete, and only ids in the BlueprintCapture namespace; a Refused
     * result ends the handler with its reason before any stack is touched.
     */
    private static void delete(class_3222 player, BlueprintPayloads.Delete payload) {
        if (rateLimited(player)) {
            return;
        }
        if (!VersionCompat.isGamemaster(player)) {
            player.method_7353(class_2561.method_43471(KEY + "delete_permission")
                    .method_27692(class_124.field_1061), false);
            return;
        }
        if (!payload.blueprint().method_12836().equals(BlueprintCapture.NAMESPACE)) {
            player.method_7353(class_2561.method_43471(KEY + "delete_builtin")
                    .method_27692(class_124.field_1054), false);
            return;
        }
        BlueprintCapture.Deletion result = BlueprintCapture.delete(
                player.method_51469().method_8503(), payload.blueprint());
        if (result instanceof BlueprintCapture.Deletion.Refused refused) {
            player.method_7353(class_2561.method_43469(KEY + "delete_failed", refused.reason())
                    .method_27692(class_124.field_1061), false);
            return;
        }
        // Clears the id from carried stacks only after a successful deletion.
        forgetEverywhere(player, payload.blueprint());
        // Shows the id's path with underscores as spaces, e.g. my_tower becomes my tower.
        player.method_7353(class_2561.method_43469(KEY + "deleted",
                        payload.blueprint().method_12832().replace('_', ' '))
                .method_27692(class_124.field_1060), false);
        ModLog.CONSTRUCTION.info("{} deleted blueprint {}", player.method_5477().getString(),
                payload.blueprint());
        // The callback reads the hand again rather than reusing an earlier stack, and skips
        // reopening when method_31481 is true, since the player's state may differ by the time it
        // runs.
        BlueprintCapture.enablePackAndReload(player.method_51469().method_8503(), () -> {
            // Reopen the catalogue if the player still holds a blueprint in that hand.
            if (!player.method_31481() && player.method_5998(payload.hand()).method_31574(ModItems.BLUEPRINT)) {
                openCatalogue(player, payload.hand());
            }
        });
    }

    /** Clear the deleted blueprint from every blueprint stack the player carries. */
    private static void forgetEverywhere(class_3222 player, class_2960 deleted) {
        for (class_1799 stack : player.method_31548().method_67533()) {
            if (stack.method_31574(ModItems.BLUEPRINT)
                    && BlueprintItem.blueprintOf(stack).filter(deleted::equals).isPresent()) {
                BlueprintItem.clear(stack);
            }
        }
        // Hands are checked separately from the method_67533 list, so a held stack is cleared even
        // if that list leaves it out.
        for (class_1268 hand : class_1268.values()) {
            class_1799 stack = player.method_5998(hand);
            if (stack.method_31574(ModItems.BLUEPRINT)
                    && BlueprintItem.blueprintOf(stack).filter(deleted::equals).isPresent()) {
                BlueprintItem.clear(stack);
            }
        }
    }

    /**
     * The client's bounds must equal BuildingSurveyor's stored selection for this UUID in all six
     * coordinates, or the capture is refused as stale; the stored selection, not the payload, is
     * what gets captured.
     */
    private static void capture(class_3222 player, BlueprintPayloads.Capture payload) {
        if (rateLimited(player)) {
            return;
        }
        if (!VersionCompat.isGamemaster(player)) {
            player.method_7353(class_2561.method_43471(KEY + "capture_permission")
                    .method_27692(class_124.field_1061), false);
            return;
        }
        Optional<class_3341> selection = BuildingSurveyor.lastSelection(player.method_5667());
        if (selection.isEmpty() || !sameBox(selection.get(), payload.bounds())) {
            player.method_7353(class_2561.method_43471(KEY + "capture_stale")
                    .method_27692(class_124.field_1061), false);
            return;
        }
        // The new id is bound to a blueprint in either hand or else the first one in the
        // inventory; with none, the capture is refused before BlueprintCapture runs.
        class_1799 blueprint = heldBlueprint(player);
        if (blueprint.method_7960()) {
            player.method_7353(class_2561.method_43471(KEY + "capture_needs_item")
                    .method_27692(class_124.field_1054), false);
            return;
        }
        BlueprintCapture.Result result = BlueprintCapture.capture(
                player.method_51469().method_8503(), player.method_51469(), selection.get(), payload.name());
        if (result instanceof BlueprintCapture.Result.Failed failed) {
            player.method_7353(class_2561.method_43469(KEY + "capture_failed", failed.reason())
                    .method_27692(class_124.field_1061), false);
            return;
        }
        // Any result that is not Failed is cast to Saved, so Result is expected to have only these
        // two outcomes.
        BlueprintCapture.Result.Saved saved = (BlueprintCapture.Result.Saved) result;
        // saved.id() is a string, parsed with method_60654 into the id bound to the stack.
        class_2960 id = class_2960.method_60654(saved.id());
        BlueprintItem.bind(blueprint, id);
        player.method_7353(class_2561.method_43469(KEY + "captured", payload.name(), saved.blocks())
                .method_27692(class_124.field_1060), false);
        // Decorations and skipped entries are reported only when non-empty, joined with commas,
        // e.g. torch and lantern print as "torch, lantern".
        if (!saved.decorations().isEmpty()) {
            player.method_7353(class_2561.method_43469(KEY + "capture_decorations",
                    String.join(", ", saved.decorations())).method_27692(class_124.field_1080), false);
        }
        if (!saved.skipped().isEmpty()) {
            player.method_7353(class_2561.method_43469(KEY + "capture_skipped",
                    String.join(", ", saved.skipped())).method_27692(class_124.field_1054), false);
        }
        ModLog.CONSTRUCTION.info("{} captured blueprint {} ({} blocks)",
                player.method_5477().getString(), id, saved.blocks());
        BlueprintCapture.enablePackAndReload(player.method_51469().method_8503(), () ->
                player.method_7353(class_2561.method_43469(KEY + "capture_ready", payload.name()), false));
    }

    /**
     * Checks hands in class_1268.values() order, then the inventory, and returns field_8037 when
     * none is found, which capture detects with method_7960.
     */
    private static class_1799 heldBlueprint(class_3222 player) {
        for (class_1268 hand : class_1268.values()) {
            class_1799 stack = player.method_5998(hand);
            if (stack.method_31574(ModItems.BLUEPRINT)) {
                return stack;
            }
        }
        // Fall back to the first blueprint found in the inventory.
        for (class_1799 stack : player.method_31548().method_67533()) {
            if (stack.method_31574(ModItems.BLUEPRINT)) {
                return stack;
            }
        }
        return class_1799.field_8037;
    }

    /**
     * Compares the six coordinate getters pairwise, so boxes built separately match whenever their
     * values agree.
     */
    private static boolean sameBox(class_3341 first, class_3341 second) {
        return first.method_35415() == second.method_35415()
                && first.method_35416() == second.method_35416()
                && first.method_35417() == second.method_35417()
                && first.method_35418() == second.method_35418()
                && first.method_35419() == second.method_35419()
                && first.method_35420() == second.method_35420();
    }

    /**
     * Stores now only when the action is accepted, so ignored attempts do not extend the wait.
     * With last at 100, now 105 gives 5 < 10 and is limited, while now 110 gives 10 and passes. If
     * now is below last, the now >= last test lets the action through and overwrites the entry.
     */
    private static boolean rateLimited(class_3222 player) {
        long now = player.method_51469().method_8510();
        Long last = lastAction.get(player.method_5667());
        if (last != null && now >= last && now - last < MIN_TICKS_BETWEEN_ACTIONS) {
            return true;
        }
        lastAction.put(player.method_5667(), now);
        return false;
    }
}
