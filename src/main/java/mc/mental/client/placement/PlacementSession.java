package mc.mental.client.placement;

import mc.mental.blueprint.BlueprintFootprint;
import mc.mental.placement.PlacementReport;
import mc.mental.placement.TownHallPlacement;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1268;
import net.minecraft.class_2338;
import net.minecraft.class_2415;
import net.minecraft.class_2470;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_638;

import org.jetbrains.annotations.Nullable;

/**
 * The client-side state of one placement session: the placement the player is positioning and the
 * last server report for it.
 */
@Environment(EnvType.CLIENT)
final class PlacementSession {

    final class_1268 hand;
    final int territoryRadius;
    final int maxDistance;
    final class_2960 blueprint;
    final String nameKey;
    final BlueprintFootprint footprint;

    /** The level this session was opened in. */
    final class_638 level;

    /** Target anchor, null until one is chosen. */
    @Nullable
    class_2338 targetAnchor;
    /** Vertical offset applied to the target anchor. */
    int yOffset;
    class_2470 rotation = class_2470.field_11467;
    class_2415 mirror = class_2415.field_11302;

    /** Id for the next request. */
    int nextRequestId = 1;
    /** Id of the last request sent. */
    int lastSentRequestId;
    @Nullable
    TownHallPlacement lastSentPlacement;
    long lastSentTick = -1000L;

    @Nullable
    PlacementReport report;
    /** requestId the current {@link #report} answers. */
    int reportRequestId;

    boolean confirmPending;
    long confirmSentTick;
    /** Most recent rejection message. */
    @Nullable
    class_2561 lastRejection;

    /** The placement the {@link #report} actually graded — display gates on equality with the target. */
    @Nullable
    TownHallPlacement reportPlacement;

    PlacementSession(
        class_1268 hand,
        int territoryRadius,
        int maxDistance,
        class_2960 blueprint,
        BlueprintFootprint footprint,
        String nameKey,
        class_638 level
    ) {
        this.hand = hand;
        this.territoryRadius = territoryRadius;
        this.maxDistance = maxDistance;
        this.blueprint = blueprint;
        this.footprint = footprint;
        this.nameKey = nameKey;
        this.level = level;
    }

    /** The placement to grade, or null before a target is chosen. */
    @Nullable
    TownHallPlacement placement() {
        if (targetAnchor == null) {
            return null;
        }
        // Builds a new instance each call with yOffset applied, so compare placements with equals,
        // never ==.
        return new TownHallPlacement(blueprint, targetAnchor.method_10086(yOffset), rotation, mirror);
    }

    boolean isReportCurrent() {
        TownHallPlacement target = placement();
        // The report goes stale as soon as anchor, offset, rotation or mirror differ from what it
        // graded. It is never current without a target.
        return report != null && target != null && target.equals(reportPlacement);
    }

    /** Status of the report, only while it grades the current placement. */
    @Nullable
    PlacementReport.Status displayedStatus() {
        // report is non-null here because isReportCurrent checked it.
        return isReportCurrent() ? report.status() : null;
    }
}
