/*
 * Keeps the client's single placement session, which a server Start opens and which closes on
 * success, cancel or reset, or when the player, world or held item stops matching. Each tick turns
 * placement keys into rotation, mirror and height offset, aims the anchor with a block ray, sends
 * Confirm on a click and paces Validate requests with rising ids. A Report counts only when its id
 * matches the latest request.
 */
package mc.mental.client.placement;

import java.util.List;

import mc.mental.blueprint.BlueprintManager;
import mc.mental.item.BlueprintItem;
import mc.mental.item.ModItems;
import mc.mental.network.CharterPayloads;
import mc.mental.placement.PlacementIssue;
import mc.mental.placement.PlacementReport;
import mc.mental.placement.TownHallPlacement;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_2415;
import net.minecraft.class_2470;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3965;
import net.minecraft.class_746;

import org.jetbrains.annotations.Nullable;

// Client placement state from server charter intent, validation, and result.
@Environment(EnvType.CLIENT)
public final class ClientPlacement {
    private static final int TICKS_BETWEEN_VALIDATIONS = 4;
    private static final int VALIDATION_RETRY_TICKS = 20;
    private static final int REVALIDATE_TICKS = 20;
    /**
     * A Confirm left without a Result for more than this many ticks stops blocking new clicks.
     */
    private static final int CONFIRM_TIMEOUT_TICKS = 60;
    private static final int MAX_Y_OFFSET = 16;

    @Nullable private static PlacementSession session;
    private static long clientTicks;

    private ClientPlacement() {
    }

    public static boolean isActive() {
        return session != null;
    }

    @Nullable
    static PlacementSession session() {
        return session;
    }

    @Nullable
    public static PlacementReport.Status displayedStatus() {
        return session == null ? null : session.displayedStatus();
    }

    public static List<PlacementIssue> displayedIssues() {
        return session != null && session.isReportCurrent() ? session.report.issues() : List.of();
    }

    @Nullable
    public static TownHallPlacement currentPlacement() {
        return session == null ? null : session.placement();
    }

    public static void onStart(class_310 mc, CharterPayloads.Start payload) {
        if (mc.field_1687 == null) {
            return;
        }
        // A repeated Start in the same world keeps the running session with its rotation, mirror
        // and offset; a Start after a world change replaces it.
        if (session != null && session.level == mc.field_1687) {
            return;
        }
        session = new PlacementSession(
            payload.hand(),
            payload.territoryRadius(),
            payload.maxDistance(),
            payload.blueprint(),
            payload.footprint(),
            payload.nameKey(),
            mc.field_1687
        );
        PlacementRenderer.invalidateRing();
    }

    public static void onReport(CharterPayloads.Report payload) {
        // Replies to older requests are dropped, so a slow answer can't overwrite the status of a
        // newer placement; reportPlacement pairs the kept report with the placement that was sent
        // for it.
        if (session != null && payload.requestId() == session.lastSentRequestId) {
            session.report = payload.report();
            session.reportRequestId = payload.requestId();
            session.reportPlacement = session.lastSentPlacement;
        }
    }

    public static void onResult(class_310 mc, CharterPayloads.Result payload) {
        if (session == null) {
            return;
        }
        session.confirmPending = false;
        if (payload.founded()) {
            end(mc, payload.message());
        } else {
            session.lastRejection = payload.message();
            // Backdating the last send makes the next tick's stale test and four-tick gap pass, so
            // a fresh Validate goes out at once; at clientTicks 500 the gap reads 1500.
            session.lastSentTick = -1000L;
        }
    }

    public static void cancel(class_310 mc) {
        end(mc, class_2561.method_43471("placement.village-master.cancelled"));
    }

    public static void reset() {
        session = null;
    }

    private static void end(class_310 mc, @Nullable class_2561 message) {
        session = null;
        if (message != null && mc.field_1724 != null) {
            mc.field_1724.method_7353(message, true);
        }
    }

    public static void tick(class_310 mc) {
        clientTicks++;
        // Presses are drained while idle too, so keys hit between sessions don't carry into the
        // next one.
        if (session == null) {
            drainKeys();
            return;
        }
        class_746 player = mc.field_1724;
        if (player == null || mc.field_1687 != session.level || !player.method_5805()) {
            session = null;
            drainKeys();
            return;
        }
        if (!holdsPlacingItem(player, session)) {
            cancel(mc);
            drainKeys();
            return;
        }
        // With a screen open the tick stops here: keys stay unread and nothing is validated or
        // confirmed.
        if (mc.field_1755 != null) {
            return;
        }

        if (PlacementKeys.consumeAll(PlacementKeys.CANCEL) > 0) {
            cancel(mc);
            drainKeys();
            return;
        }

        int rotations = PlacementKeys.consumeAll(PlacementKeys.ROTATE);
        for (int i = 0; i < rotations; i++) {
            session.rotation = session.rotation.method_10501(class_2470.field_11463);
        }
        // Only parity matters: an even count changes nothing, and an odd count turns field_11302
        // into field_11301 and any other mirror into field_11302.
        if (PlacementKeys.consumeAll(PlacementKeys.MIRROR) % 2 == 1) {
            session.mirror = session.mirror == class_2415.field_11302 ? class_2415.field_11301 : class_2415.field_11302;
        }
        // Raise and Lower net out before clamping; at offset 15, three Raise and one Lower give
        // 17, which is clamped to 16.
        session.yOffset = Math.clamp(
            session.yOffset + PlacementKeys.consumeAll(PlacementKeys.RAISE) - PlacementKeys.consumeAll(PlacementKeys.LOWER),
            -MAX_Y_OFFSET,
            MAX_Y_OFFSET
        );

        updateTarget(mc, player);

        boolean confirmClicked = false;
        // All queued clicks fold into one flag, so one tick sends at most one Confirm.
        while (mc.field_1690.field_1904.method_1436()) {
            confirmClicked = true;
        }
        // After a send at tick 100, the pending flag clears at tick 161, the first tick where the
        // gap exceeds 60.
        if (session.confirmPending && clientTicks - session.confirmSentTick > CONFIRM_TIMEOUT_TICKS) {
            session.confirmPending = false;
        }

        TownHallPlacement placement = session.placement();
        // A click while a Confirm is pending, or with no placement, is consumed and does nothing.
        if (confirmClicked && placement != null && !session.confirmPending) {
            session.confirmPending = true;
            session.confirmSentTick = clientTicks;
            session.lastRejection = null;
            ClientPlayNetworking.send(new CharterPayloads.Confirm(session.hand, placement));
        }

        requestValidationIfNeeded(placement);
    }

    private static void updateTarget(class_310 mc, class_746 player) {
        class_239 hit = player.method_5745(session.maxDistance, 1f, false);
        if (hit.method_17783() != class_239.class_240.field_1332 || !(hit instanceof class_3965 blockHit)) {
            return;
        }
        class_2338 pos = blockHit.method_17777();
        // A hit block that passes method_45474 becomes the anchor itself; otherwise the anchor is
        // its neighbour on the hit face.
        class_2338 anchor = mc.field_1687.method_8320(pos).method_45474() ? pos : pos.method_10093(blockHit.method_17780());
        if (!anchor.equals(session.targetAnchor)) {
            session.targetAnchor = anchor;
            PlacementRenderer.invalidateRing();
        }
    }

    /**
     * The town hall blueprint needs the town hall charter in the session's hand; any other
     * blueprint needs a blueprint item carrying that same id.
     */
    private static boolean holdsPlacingItem(class_746 player, PlacementSession session) {
        class_1799 held = player.method_5998(session.hand);
        if (session.blueprint.equals(BlueprintManager.TOWN_HALL_ID)) {
            return held.method_31574(ModItems.TOWN_HALL_CHARTER);
        }
        return BlueprintItem.blueprintOf(held).filter(session.blueprint::equals).isPresent();
    }

    private static void requestValidationIfNeeded(@Nullable TownHallPlacement placement) {
        if (placement == null) {
            return;
        }
        // A request goes out when the placement changed, when the last request went 20 ticks
        // unanswered, or when 20 ticks have passed anyway, but never within 4 ticks of the
        // previous send; a move at tick 102 after a send at 100 goes out at 104.
        boolean changed = !placement.equals(session.lastSentPlacement);
        boolean unanswered = session.reportRequestId != session.lastSentRequestId
            && clientTicks - session.lastSentTick >= VALIDATION_RETRY_TICKS;
        boolean stale = clientTicks - session.lastSentTick >= REVALIDATE_TICKS;
        if ((changed || unanswered || stale) && clientTicks - session.lastSentTick >= TICKS_BETWEEN_VALIDATIONS) {
            session.lastSentRequestId = session.nextRequestId++;
            session.lastSentPlacement = placement;
            session.lastSentTick = clientTicks;
            ClientPlayNetworking.send(new CharterPayloads.Validate(session.lastSentRequestId, session.hand, placement));
        }
    }

    private static void drainKeys() {
        PlacementKeys.consumeAll(PlacementKeys.ROTATE);
        PlacementKeys.consumeAll(PlacementKeys.MIRROR);
        PlacementKeys.consumeAll(PlacementKeys.RAISE);
        PlacementKeys.consumeAll(PlacementKeys.LOWER);
        PlacementKeys.consumeAll(PlacementKeys.CANCEL);
    }
}
