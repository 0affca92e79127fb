/*
 * Builds a PlacementReport for a player's proposed placement by running checks in a fixed order
 * and collecting issues. An unknown blueprint, excess distance, a box outside the world or
 * unloaded corners return at once, because later checks need a definition or a valid, loaded box.
 * The remaining checks accumulate, so the player sees every problem together. Town hall placements
 * need a charter and pass founding rules plus a village summary, while other blueprints need a
 * matching blueprint item and a settlement at the anchor that is not already building.
 */
package mc.mental.placement;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import mc.mental.blueprint.BlueprintDefinition;
import mc.mental.blueprint.BlueprintFootprint;
import mc.mental.blueprint.BlueprintManager;
import mc.mental.config.SettlementConfig;
import mc.mental.item.BlueprintItem;
import mc.mental.item.ModItems;
import mc.mental.settlement.Settlement;
import mc.mental.settlement.SettlementError;
import mc.mental.settlement.SettlementManager;

import net.minecraft.class_1268;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3341;

/** Server-side check of whether a blueprint placement proposal may be confirmed. */
public final class TownHallPlacementValidator {
    private TownHallPlacementValidator() {}

    public static PlacementReport validate(class_3222 player, class_1268 hand, TownHallPlacement p) {
        List<PlacementIssue> out = new ArrayList<>();
        class_3218 world = player.method_51469();
        SettlementConfig cfg = SettlementConfig.get();
        // Whether this is a town hall is decided by blueprint id alone, not by the item held. That
        // flag selects which item check and which settlement checks run below.
        boolean town = p.blueprint().equals(BlueprintManager.TOWN_HALL_ID);
        Optional<BlueprintDefinition> maybeDef = BlueprintManager.get(p.blueprint());
        // Without a definition there is no footprint, so nothing further can be checked.
        if (maybeDef.isEmpty()) {
            out.add(PlacementIssue.error("unknown_blueprint", p.blueprint()));
            return new PlacementReport(out);
        }

        if (town) {
            if (!player.method_5998(hand).method_31574(ModItems.TOWN_HALL_CHARTER)) {
                out.add(PlacementIssue.error("charter_missing"));
            }
        } else {
            if (BlueprintItem.blueprintOf(player.method_5998(hand)).filter(p.blueprint()::equals).isEmpty()) {
                out.add(PlacementIssue.error("blueprint_missing_item"));
            }
        }
        // Item, dimension and permission errors do not end validation; they are reported together
        // with later issues.
        if (!cfg.allowsFoundingIn(world.method_27983().method_29177())) {
            out.add(PlacementIssue.error("dimension_not_allowed", world.method_27983().method_29177()));
        }
        if (!player.method_7294()) out.add(PlacementIssue.error("no_build_permission"));

        BlueprintFootprint footprint = maybeDef.get().footprint();
        class_2338 anchor = p.anchor();
        class_243 eye = player.method_33571();
        // Distance runs from the player's eye to the centre of the anchor block. For example, a
        // range of 64.3 with a limit of 64 reports too_far with 65 and 64.
        double range = eye.method_1022(class_243.method_24953(anchor));
        if (range > cfg.maxPlacementDistance) {
            out.add(PlacementIssue.error("too_far", (int) Math.ceil(range), cfg.maxPlacementDistance));
            return new PlacementReport(out);
        }

        class_3341 box = p.bounds(footprint);
        // min and max are the box's opposite corners. Because the box is axis-aligned, checking
        // just these two against the world limits and border covers the whole box.
        class_2338 min = new class_2338(box.method_35415(), box.method_35416(), box.method_35417());
        class_2338 max = new class_2338(box.method_35418(), box.method_35419(), box.method_35420());
        if (!(world.method_24794(min) && world.method_24794(max)
                && world.method_8621().method_11952(min) && world.method_8621().method_11952(max))) {
            out.add(PlacementIssue.error("outside_world"));
            return new PlacementReport(out);
        }
        // Loading is tested at the four horizontal corners. The two mixed corners pair min x with
        // max z and max x with min z.
        if (!(world.method_8477(min) && world.method_8477(max)
                && world.method_8477(new class_2338(min.method_10263(), 0, max.method_10260()))
                && world.method_8477(new class_2338(max.method_10263(), 0, min.method_10260())))) {
            out.add(PlacementIssue.error("area_not_loaded"));
            return new PlacementReport(out);
        }

        // Spawn protection or a denied modification both count as protected
        if (player.method_51469().method_8503().method_3785(world, anchor, player)
                || !world.method_8505(player, anchor)) {
            // Protection adds an error but does not return, so terrain and settlement checks still
            // run.
            out.add(PlacementIssue.error("protected_area"));
        }

        // Terrain is scanned for both blueprint kinds and may add errors and warnings.
        checkTerrain(world, box, out);

        if (town) {
            Optional<SettlementError> foundationErr =
                    SettlementManager.get(world.method_8503()).validateFounding(world, anchor, "placement-check", cfg.initialSettlementRadius);
            // Founding is checked with the fixed name "placement-check", and NAME_TAKEN results
            // are filtered out. Every other founding error is added with its own full key and
            // args.
            foundationErr.filter(err -> err.kind() != SettlementError.Kind.NAME_TAKEN)
                    .ifPresent(err -> out.add(PlacementIssue.fullKeyError(err.translationKey(), err.args())));
            // The village summary adds only info issues, so it never changes the report's status.
            addVillageInfo(VillagePreview.summarize(world, anchor, cfg.initialSettlementRadius), out);
        } else {
            Optional<Settlement> at = SettlementManager.get(world.method_8503()).findAt(world, anchor);
            if (at.isEmpty()) out.add(PlacementIssue.error("outside_settlement"));
            else {
                // A non-town blueprint is refused while the settlement's town hall project is
                // active.
                if (at.get().townHallProject().filter(project -> project.status().isActive()).isPresent()) {
                    out.add(PlacementIssue.error("already_building"));
                }
                // building_in is added even when already_building was added, so the report still
                // names the target settlement.
                out.add(PlacementIssue.info("building_in", at.get().name()));
            }
        }
        return new PlacementReport(out);
    }

    private static void addVillageInfo(VillagePreview.Summary v, List<PlacementIssue> out) {
        if (v.isVillage()) {
            out.add(PlacementIssue.info("village_found", v.villagers(), v.beds(), v.jobSites(), v.bells()));
        } else {
            out.add(PlacementIssue.info("no_village"));
        }
        if (v.partial()) out.add(PlacementIssue.info("village_partial"));
    }

    /**
     * Every block in the box is counted. A block with a non-empty fluid state counts as fluid (a
     * warning) and never as obstructed. Any other block that fails both the method_26215 and
     * method_45474 tests counts as obstructed (an error).
     */
    private static void checkTerrain(class_3218 world, class_3341 box, List<PlacementIssue> out) {
        int obstructed = 0, fluid = 0;
        // One mutable position is reused for every lookup. In the ground pass it still holds the
        // ground position when method_26206 reads it, so the query and the position agree.
        class_2338.class_2339 m = new class_2338.class_2339();
        for (int x = box.method_35415(); x <= box.method_35418(); x++)
            for (int y = box.method_35416(); y <= box.method_35419(); y++)
                for (int z = box.method_35417(); z <= box.method_35420(); z++) {
                    class_2680 bs = world.method_8320(m.method_10103(x, y, z));
                    if (!bs.method_26227().method_15769()) fluid++;
                    else if (!bs.method_26215() && !bs.method_45474()) obstructed++;
                }
        if (obstructed > 0) out.add(PlacementIssue.error("obstructed", obstructed));
        if (fluid > 0) out.add(PlacementIssue.warning("fluid", fluid));
        // unsupported counts columns whose block in the layer just below the box lacks an upward
        // face that passes method_26206. If it equals floor, the report gets no_foundation;
        // otherwise any positive count becomes a warning with both numbers, such as
        // needs_foundation with 10 and 35.
        int unsupported = 0, floor = box.method_35414() * box.method_14663();
        int groundY = box.method_35416() - 1;
        for (int x = box.method_35415(); x <= box.method_35418(); x++)
            for (int z = box.method_35417(); z <= box.method_35420(); z++)
                if (!world.method_8320(m.method_10103(x, groundY, z)).method_26206(world, m, class_2350.field_11036)) unsupported++;
        if (unsupported == floor) out.add(PlacementIssue.error("no_foundation"));
        else if (unsupported > 0) out.add(PlacementIssue.warning("needs_foundation", unsupported, floor));
    }
}
