/*
 * Represents one building under construction as an immutable record, and its codec lets the record
 * be saved and loaded whole. create seeds one delivery ledger per blueprint material. offer fills
 * those ledgers from item stacks and returns a new project instead of changing this one. The
 * cursor steps through the blueprint structure's cells, and worldPos and worldState turn a cell
 * index into a placed position and block state.
 */
package mc.mental.construction;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import mc.mental.blueprint.BlueprintDefinition;
import mc.mental.blueprint.BlueprintFootprint;
import mc.mental.blueprint.BlueprintManager;
import mc.mental.blueprint.BlueprintStructure;
import mc.mental.blueprint.MaterialRequirement;
import mc.mental.placement.TownHallPlacement;

import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_4844;
import net.minecraft.class_7923;

/** A building under construction: its blueprint snapshot, a build cursor, and per-material delivery ledgers. */
public record ConstructionProject(
        class_2960 blueprint,
        TownHallPlacement placement,
        BlueprintFootprint footprint,
        BlueprintStructure structure,
        List<MaterialSlot> materials,
        ConstructionStatus status,
        int cursor,
        Optional<UUID> builder
) {
    /**
     * cursor falls back to 0 and builder to empty when absent. An ItemCount count or a
     * MaterialSlot required value of 0 or less fails decoding because of the intRange bounds.
     */
    public static final Codec<ConstructionProject> CODEC = RecordCodecBuilder.create(i -> i.group(
            class_2960.field_25139.fieldOf("blueprint").forGetter(ConstructionProject::blueprint),
            TownHallPlacement.CODEC.fieldOf("placement").forGetter(ConstructionProject::placement),
            BlueprintFootprint.CODEC.fieldOf("footprint").forGetter(ConstructionProject::footprint),
            BlueprintStructure.SNAPSHOT_CODEC.fieldOf("structure").forGetter(ConstructionProject::structure),
            MaterialSlot.CODEC.listOf().fieldOf("materials").forGetter(ConstructionProject::materials),
            ConstructionStatus.CODEC.fieldOf("status").forGetter(ConstructionProject::status),
            Codec.INT.optionalFieldOf("cursor", 0).forGetter(ConstructionProject::cursor),
            class_4844.field_25122.optionalFieldOf("builder").forGetter(ConstructionProject::builder)
    ).apply(i, ConstructionProject::new));

    /**
     * Every constructor and wither passes through here, so a stored cursor always stays within [0,
     * cellCount]. With 120 cells, 500 becomes 120 and -3 becomes 0.
     */
    public ConstructionProject {
        materials = List.copyOf(materials);
        cursor = Math.clamp(cursor, 0, structure.cellCount());
    }

    public record ItemCount(class_2960 item, int count) {
        public static final Codec<ItemCount> CODEC = RecordCodecBuilder.create(i -> i.group(
                class_2960.field_25139.fieldOf("item").forGetter(ItemCount::item),
                Codec.intRange(1, Integer.MAX_VALUE).fieldOf("count").forGetter(ItemCount::count)
        ).apply(i, ItemCount::new));
    }

    public record MaterialSlot(String material, int required, List<ItemCount> delivered) {
        public static final Codec<MaterialSlot> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.STRING.fieldOf("material").forGetter(MaterialSlot::material),
                Codec.intRange(1, Integer.MAX_VALUE).fieldOf("required").forGetter(MaterialSlot::required),
                ItemCount.CODEC.listOf().optionalFieldOf("delivered", List.of()).forGetter(MaterialSlot::delivered)
        ).apply(i, MaterialSlot::new));

        public MaterialSlot {
            // Keeps the record immutable even when plus passes in an ArrayList.
            delivered = List.copyOf(delivered);
        }

        public int deliveredCount() {
            return delivered.stream().mapToInt(ItemCount::count).sum();
        }

        /**
         * Over-delivery reads as zero, not negative: required 10 with 12 delivered gives 0.
         */
        public int remaining() {
            return Math.max(0, required - deliveredCount());
        }

        /**
         * A material string that fails to parse yields empty, so offer never matches that slot.
         */
        public Optional<MaterialRequirement.Material> resolve() {
            return MaterialRequirement.Material.parse(material).result();
        }

        /**
         * Merges by item id and keeps ledger order, appending unseen items. Starting from [oak 5],
         * plus(oak, 3) gives [oak 8], while plus(birch, 2) gives [oak 5, birch 2].
         */
        MaterialSlot plus(class_2960 item, int count) {
            List<ItemCount> updated = new ArrayList<>();
            boolean merged = false;
            for (ItemCount existing : delivered) {
                if (existing.item().equals(item)) {
                    updated.add(new ItemCount(item, existing.count() + count));
                    merged = true;
                } else {
                    updated.add(existing);
                }
            }
            if (!merged) {
                updated.add(new ItemCount(item, count));
            }
            return new MaterialSlot(material, required, updated);
        }
    }

    /**
     * accepted 0 with slotIndex -1 means nothing was taken, and project is the unchanged receiver.
     */
    public record Delivery(int accepted, int slotIndex, ConstructionProject project) { }

    public static ConstructionProject create(class_2960 blueprintId, BlueprintDefinition definition,
                                             TownHallPlacement placement) {
        // Each material is stored in its serialized string form so the codec can persist it.
        List<MaterialSlot> slots = definition.materials().stream()
                .map(m -> new MaterialSlot(m.material().serialize(), m.count(), List.of()))
                .toList();
        // A blueprint with no materials skips the waiting phase entirely.
        ConstructionStatus status = slots.isEmpty()
                ? ConstructionStatus.BUILDING : ConstructionStatus.WAITING_FOR_MATERIALS;
        return new ConstructionProject(blueprintId, placement, definition.footprint(),
                definition.structure(), slots, status, 0, Optional.empty());
    }

    /** Offers a stack without component changes to the first open slot it matches; reports how much was taken. */
    public Delivery offer(class_1799 stack) {
        // The stack is refused if method_7960 holds, if method_57848 is false, or if the project
        // is not waiting for materials.
        if (stack.method_7960() || status != ConstructionStatus.WAITING_FOR_MATERIALS
                || !stack.method_57380().method_57848()) {
            return new Delivery(0, -1, this);
        }
        // Only the first open matching slot takes anything, in list order. A 40-item stack against
        // 25 remaining is accepted as 25, and the caller must offer the other 15 again.
        for (int i = 0; i < materials.size(); i++) {
            MaterialSlot slot = materials.get(i);
            if (slot.remaining() > 0 && slot.resolve().filter(m -> m.matches(stack)).isPresent()) {
                int accepted = Math.min(stack.method_7947(), slot.remaining());
                List<MaterialSlot> updated = new ArrayList<>(materials);
                // The ledger is keyed by the stack's registry id, so different items that match
                // one material are tracked separately.
                updated.set(i, slot.plus(class_7923.field_41178.method_10221(stack.method_7909()), accepted));
                // Status is left as is, even when this delivery completes the last slot.
                return new Delivery(accepted, i, withMaterials(updated));
            }
        }
        return new Delivery(0, -1, this);
    }

    public boolean allMaterialsDelivered() {
        // True for a project with no materials.
        return materials.stream().allMatch(slot -> slot.remaining() == 0);
    }

    public int totalRequired() {
        return materials.stream().mapToInt(MaterialSlot::required).sum();
    }

    public int totalDelivered() {
        // Each slot is capped at its requirement, so the total never exceeds totalRequired; 12
        // delivered against 10 required counts as 10.
        return materials.stream().mapToInt(slot -> Math.min(slot.required(), slot.deliveredCount())).sum();
    }

    /** Only the town hall project reserves its anchor. */
    public boolean reservesAnchor() {
        return blueprint.equals(BlueprintManager.TOWN_HALL_ID);
    }

    /**
     * Cell coordinates are recentred on the footprint by integer half-size before transforming.
     * With sizeX 7, x 0 maps to -3 and x 6 to 3; with sizeX 8, x 0 maps to -4 and x 7 to 3. The y
     * value passes through unshifted.
     */
    public class_2338 worldPos(int cellIndex) {
        int[] c = structure.coordinates(cellIndex);
        int localX = c[0] - footprint.sizeX() / 2;
        int localZ = c[2] - footprint.sizeZ() / 2;
        return BlueprintFootprint.transform(placement.anchor(), localX, c[1], localZ,
                placement.rotation(), placement.mirror());
    }

    public Optional<class_2680> worldState(int cellIndex) {
        // Applies the placement's mirror first and rotation second, and gives empty wherever the
        // structure has no state.
        return structure.stateAt(cellIndex).map(state ->
                state.method_26185(placement.mirror()).method_26186(placement.rotation()));
    }

    public ConstructionProject withMaterials(List<MaterialSlot> updated) {
        return new ConstructionProject(blueprint, placement, footprint, structure, updated, status, cursor, builder);
    }

    public ConstructionProject withStatus(ConstructionStatus updated) {
        return new ConstructionProject(blueprint, placement, footprint, structure, materials, updated, cursor, builder);
    }

    /**
     * Passes through the compact constructor, so an out-of-range value is clamped rather than
     * rejected.
     */
    public ConstructionProject withCursor(int updated) {
        return new ConstructionProject(blueprint, placement, footprint, structure, materials, status, updated, builder);
    }

    public ConstructionProject withBuilder(Optional<UUID> updated) {
        return new ConstructionProject(blueprint, placement, footprint, structure, materials, status, cursor, updated);
    }
}
