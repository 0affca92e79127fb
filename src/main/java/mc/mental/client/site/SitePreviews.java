package mc.mental.client.site;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import mc.mental.blueprint.BlueprintFootprint;
import mc.mental.blueprint.BlueprintManager;
import mc.mental.blueprint.BlueprintStructure;
import mc.mental.client.render.WorldShapes;
import mc.mental.network.SitePayloads;
import mc.mental.placement.TownHallPlacement;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_3341;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_638;

/**
 * In-world previews of a settlement project being built: translucent "ghost blocks" showing
 * each cell of a part whose block in the world does not yet match the blueprint, plus a
 * bounding box around the whole part.
 *
 * <p>The ghosts are computed client-side from the blueprint that was sent, by comparing each
 * transformed cell against the loaded level near the viewer. A cell that matches casts no ghost,
 * so a preview shortens as the part nears completion.
 */
@Environment(EnvType.CLIENT)
public final class SitePreviews {

    /** Cap on ghosts collected per site. */
    private static final int MAX_GHOSTS = 4096;

    /** Per-axis distance cull in blocks, so the matching does not run for parts far away. */
    private static final double RENDER_DISTANCE = 64.0;

    /** Ticks after which a site's cells are re-matched even if the viewer has not moved. */
    private static final int RESCAN_INTERVAL = 10;

    /** Opacity of the ghost boxes. */
    private static final float ALPHA = 0.45f;

    /** One missing cell; {@code colour} is the map colour of the state that belongs there. */
    @Environment(EnvType.CLIENT)
    private record Ghost(class_2338 pos, int colour) {}

    /** One previewed part: the still-missing cells (refreshed lazily when the viewer moves) and bounds. */
    @Environment(EnvType.CLIENT)
    private static final class Site {
        private final TownHallPlacement placement;
        private final BlueprintFootprint footprint;
        private final BlueprintStructure structure;

        // Matching every cell against the level is only worth doing when something changed: the
        // player moved or a timer turned over.
        private List<Ghost> ghosts = List.of();
        /**
         * Long.MIN_VALUE marks a site that was never scanned. refresh must test it before
         * subtracting, because gameTime - Long.MIN_VALUE overflows to a negative number and would
         * look recent.
         */
        private long scannedAt = Long.MIN_VALUE;
        private class_2338 scannedFrom = class_2338.field_10980;

        Site(SitePayloads.Preview payload) {
            this.placement = payload.placement();
            this.footprint = payload.footprint();
            this.structure = payload.structure();
        }

        /**
         * Centres the footprint on the anchor using integer halves. With sizeX 9, cells x 0..8
         * become -4..4 before rotation and mirror. With sizeX 10 they become -5..4.
         */
        class_2338 worldPos(int cell) {
            int[] c = structure.coordinates(cell);
            return BlueprintFootprint.transform(
                    placement.anchor(),
                    c[0] - footprint.sizeX() / 2,
                    c[1],
                    c[2] - footprint.sizeZ() / 2,
                    placement.rotation(),
                    placement.mirror());
        }

        /** The cell's blockstate as it lands in the world once the part's mirror and rotation are applied. */
        Optional<class_2680> worldState(int cell) {
            return structure
                    .stateAt(cell)
                    .map(state -> state.method_26185(placement.mirror()).method_26186(
                            placement.rotation()));
        }

        /** The town hall keeps its anchor cell free of ghosts. */
        boolean reservesAnchor() {
            return placement.blueprint().equals(BlueprintManager.TOWN_HALL_ID);
        }

        /**
         * Skips the scan only when the last one is under RESCAN_INTERVAL ticks old and the viewer
         * is still within 16 of scannedFrom by method_10262.
         */
        void refresh(class_638 level, class_2338 viewer, long gameTime) {
            // A site that was never scanned always scans, wherever the viewer stands.
            if (scannedAt != Long.MIN_VALUE
                    && gameTime - scannedAt < RESCAN_INTERVAL
                    && scannedFrom.method_10262(viewer) < 16.0) {
                return;
            }
            scannedAt = gameTime;
            scannedFrom = viewer;
            List<Ghost> found = new ArrayList<>();
            // Cells are examined in index order. Once MAX_GHOSTS are found, later cells are not
            // looked at, so their ghosts appear only as earlier cells get matched.
            for (int cell = 0; cell < structure.cellCount() && found.size() < MAX_GHOSTS; cell++) {
                Optional<class_2680> desired = worldState(cell);
                // Cells without a state get no ghost.
                if (desired.isEmpty()) {
                    continue;
                }
                class_2338 pos = worldPos(cell);
                if (reservesAnchor() && pos.equals(placement.anchor())) {
                    continue;
                }
                // Cells outside the cube around the viewer, or where level.method_8477 fails, get
                // no ghost. The list therefore covers only nearby cells and changes as the viewer
                // walks.
                if (withinRange(pos, viewer) && level.method_8477(pos)) {
                    // Once a cell matches, its ghost is gone.
                    if (!level.method_8320(pos).equals(desired.get())) {
                        // The colour is kept as a packed RGB int and unpacked per frame in render.
                        found.add(new Ghost(pos, desired.get().method_26205(level, pos).field_16011));
                    }
                }
            }
            // The list is replaced whole rather than edited, so render always iterates a finished
            // list.
            ghosts = List.copyOf(found);
        }
    }

    /**
     * This is a per-axis cube, not a sphere. A cell 64 off on every axis, about 111 blocks away,
     * still counts.
     */
    private static boolean withinRange(class_2338 pos, class_2338 viewer) {
        return Math.abs(pos.method_10263() - viewer.method_10263()) <= RENDER_DISTANCE
                && Math.abs(pos.method_10264() - viewer.method_10264()) <= RENDER_DISTANCE
                && Math.abs(pos.method_10260() - viewer.method_10260()) <= RENDER_DISTANCE;
    }

    /** Previews keyed by settlement: a new preview for a settlement replaces the old one. */
    private static final Map<UUID, Site> sites = new LinkedHashMap<>();

    /** Hidden previews are kept, only not drawn. */
    private static boolean visible = true;

    private SitePreviews() {}

    public static void onPreview(class_310 client, SitePayloads.Preview payload) {
        // A replacement Site starts unscanned, so it scans on the next rendered frame wherever the
        // viewer is.
        sites.put(payload.settlement(), new Site(payload));
    }

    public static void onClear(class_310 client, SitePayloads.Clear payload) {
        // Removing a settlement with no preview does nothing.
        sites.remove(payload.settlement());
    }

    /** Drops every preview. */
    public static void clearAll() {
        sites.clear();
    }

    /** Flips preview visibility and returns the new state. */
    public static boolean toggle() {
        visible = !visible;
        return visible;
    }

    public static boolean visible() {
        return visible;
    }

    public static int siteCount() {
        return sites.size();
    }

    /** Ghost blocks across all previews. */
    public static int ghostCount() {
        // Reflects the last scan only. While previews are hidden, render returns before refresh,
        // so the counts stay frozen.
        return sites.values().stream().mapToInt(site -> site.ghosts.size()).sum();
    }

    /** Draws the ghost blocks and the part bounds. Called from WorldOverlays. */
    public static void render(class_4587 poses, class_4597 buffers) {
        class_310 client = class_310.method_1551();
        class_638 level = client.field_1687;
        if (!visible || sites.isEmpty() || level == null || client.field_1690.field_1842) {
            return;
        }

        // Range and rescan distance are measured from the camera's block, not the player's
        // position.
        class_243 camera = WorldShapes.camera();
        class_2338 viewer = class_2338.method_49638(camera);

        for (Site site : sites.values()) {
            // Scanning happens inside render, before drawing, so the ghosts drawn this frame are
            // at most RESCAN_INTERVAL ticks stale.
            site.refresh(level, viewer, level.method_8510());
        }

        poses.method_22903();
        // Shifts by the negative camera position so boxes can be given in world coordinates.
        poses.method_22904(-camera.field_1352, -camera.field_1351, -camera.field_1350);

        class_4588 fill = WorldShapes.fill(buffers);
        for (Site site : sites.values()) {
            for (Ghost ghost : site.ghosts) {
                // Unpacks 0xRRGGBB. For example, 0x336699 gives 0.2, 0.4 and 0.6.
                float red = ((ghost.colour() >> 16) & 0xFF) / 255f;
                float green = ((ghost.colour() >> 8) & 0xFF) / 255f;
                float blue = (ghost.colour() & 0xFF) / 255f;
                class_2338 pos = ghost.pos();
                // Slightly inset so the box does not z-fight with neighbouring blocks.
                WorldShapes.filledBox(
                        poses,
                        fill,
                        pos.method_10263() + 0.06,
                        pos.method_10264() + 0.06,
                        pos.method_10260() + 0.06,
                        pos.method_10263() + 0.94,
                        pos.method_10264() + 0.94,
                        pos.method_10260() + 0.94,
                        red,
                        green,
                        blue,
                        ALPHA);
            }
        }

        // Outlines go in a second pass, after all the fills.
        class_4588 lines = WorldShapes.lines(buffers);
        for (Site site : sites.values()) {
            if (site.ghosts.isEmpty()) {
                continue;
            }
            // A site with no ghosts left in range gets no bounding box either.
            class_3341 box = site.placement.bounds(site.footprint);
            // Bounds are inclusive block coordinates, so the max gets +1 to enclose the last
            // block: min 0 and max 4 draw from 0 to 5. The box spans the whole part even when only
            // some ghosts are in range.
            WorldShapes.lineBox(
                    poses,
                    lines,
                    box.method_35415(),
                    box.method_35416(),
                    box.method_35417(),
                    box.method_35418() + 1.0,
                    box.method_35419() + 1.0,
                    box.method_35420() + 1.0,
                    0.55f,
                    0.76f,
                    1f,
                    0.55f);
        }

        // Matches the push; no return happens in between.
        poses.method_22909();
    }
}
