package mc.mental.blueprint;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A data-pack authored settlement construction type, parsed from JSON.
 *
 * <p>Format — one object per file under {@code data/<namespace>/settlement_blueprints/<id>.json},
 * where the file name is the blueprint id. A minimal example:
 *
 * <pre>{@code
 * {
 *   "name": "Example Watchtower",
 *   "size": [1, 2, 1],
 *   "entrance_offset_x": 0,
 *   "materials": [{ "item": "minecraft:oak_planks", "count": 1 }],
 *   "palette": { "P": "minecraft:oak_planks" },
 *   "layers": [["P"], ["P"]]
 * }
 * }</pre>
 *
 * <p>Bounds, layers against the palette, and the material count are validated when the file is parsed.
 */
public record BlueprintDefinition(String nameKey, BlueprintFootprint footprint,
                                  List<MaterialRequirement> materials, BlueprintStructure structure) {

    /** Most material requirements a single blueprint may list. */
    public static final int MAX_MATERIALS = 200;

    /** Flat JSON shape; the {@link BlueprintStructure} is derived from this during parsing. */
    private record Raw(
            String name,
            List<Integer> size,
            int entranceOffsetX,
            List<MaterialRequirement> materials,
            Map<String, String> palette,
            List<List<String>> layers
    ) {}

    /**
     * name is 1–128 characters, and size must be exactly three integers. entrance_offset_x
     * defaults to 0, and materials defaults to empty with at most MAX_MATERIALS entries.
     */
    private static final Codec<Raw> RAW_CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.string(1, 128).fieldOf("name").forGetter(Raw::name),
            Codec.INT.listOf(3, 3).fieldOf("size").forGetter(Raw::size),
            Codec.INT.optionalFieldOf("entrance_offset_x", 0).forGetter(Raw::entranceOffsetX),
            MaterialRequirement.CODEC.listOf(0, MAX_MATERIALS).optionalFieldOf("materials", List.of())
                    .forGetter(Raw::materials),
            Codec.unboundedMap(Codec.STRING, Codec.STRING).fieldOf("palette").forGetter(Raw::palette),
            Codec.STRING.listOf().listOf().fieldOf("layers").forGetter(Raw::layers)
    ).apply(i, Raw::new));

    /** Parses and validates a blueprint file. */
    public static final Codec<BlueprintDefinition> CODEC = RAW_CODEC.flatXmap(
            BlueprintDefinition::fromRaw, BlueprintDefinition::toRaw);

    /**
     * Stores an unmodifiable copy. List.copyOf throws on null elements.
     */
    public BlueprintDefinition {
        materials = List.copyOf(materials);
    }

    private static DataResult<BlueprintDefinition> fromRaw(Raw raw) {
        BlueprintFootprint footprint;
        try {
            // listOf(3, 3) guarantees three entries. The footprint's argument checks are turned
            // into a parse error instead of an exception.
            footprint = new BlueprintFootprint(raw.size().get(0), raw.size().get(1), raw.size().get(2),
                    raw.entranceOffsetX());
        } catch (IllegalArgumentException e) {
            return DataResult.error(e::getMessage);
        }
        return BlueprintStructure.fromLayers(footprint, raw.palette(), raw.layers())
                .map(structure -> new BlueprintDefinition(raw.name(), footprint, raw.materials(), structure));
    }

    /**
     * A copy without unbuildable blocks and without material requirements whose item cannot be
     * obtained ({@link BuildableBlocks#isObtainable}); returns this instance when nothing is removed.
     */
    public BlueprintDefinition withoutUnbuildable() {
        // The identity check below relies on withoutUnbuildable returning the same instance when
        // nothing is removed.
        BlueprintStructure sanitized = structure.withoutUnbuildable();
        List<MaterialRequirement> kept = materials.stream()
                .filter(m -> m.material().item().map(BuildableBlocks::isObtainable).orElse(true))
                .toList();
        if (sanitized == structure && kept.size() == materials.size()) {
            return this;
        }
        return new BlueprintDefinition(nameKey, footprint, kept, sanitized);
    }

    /** Re-serializes; the palette is rebuilt in first-use order with stable single characters. */
    private static DataResult<Raw> toRaw(BlueprintDefinition definition) {
        BlueprintStructure structure = definition.structure;
        Map<String, String> palette = new LinkedHashMap<>();
        Map<Integer, Character> charByIndex = new LinkedHashMap<>();
        // Characters are assigned in first-use order over the cells, so palette entries that no
        // cell uses are dropped on output.
        for (int i = 0; i < structure.cellCount(); i++) {
            int cell = structure.cell(i);
            if (cell != BlueprintStructure.DONT_CARE && !charByIndex.containsKey(cell)) {
                // The same MAX_PALETTE limit applies as when capturing, so an encoded palette
                // never runs past PALETTE_CHARS.
                if (charByIndex.size() >= BlueprintStructure.MAX_PALETTE) {
                    return DataResult.error(() -> "More than 200 palette entries to encode");
                }
                char character = BlueprintStructure.PALETTE_CHARS.charAt(charByIndex.size());
                charByIndex.put(cell, character);
                palette.put(String.valueOf(character), structure.snapshotPaletteEntry(cell));
            }
        }
        List<List<String>> layers = new ArrayList<>();
        for (int y = 0; y < structure.sizeY(); y++) {
            List<String> rows = new ArrayList<>();
            for (int z = 0; z < structure.sizeZ(); z++) {
                StringBuilder row = new StringBuilder();
                for (int x = 0; x < structure.sizeX(); x++) {
                    // Row-major index. For example, with sizeX 3 and sizeZ 2, the cell y=1, z=1,
                    // x=2 is (1*2+1)*3+2 = 11.
                    int cell = structure.cell((y * structure.sizeZ() + z) * structure.sizeX() + x);
                    row.append(cell == BlueprintStructure.DONT_CARE
                            ? BlueprintStructure.DONT_CARE_CHAR : charByIndex.get(cell));
                }
                rows.add(row.toString());
            }
            layers.add(rows);
        }
        BlueprintFootprint f = definition.footprint;
        // The name is written from nameKey, so a round trip keeps the parsed name exactly.
        return DataResult.success(new Raw(definition.nameKey,
                List.of(f.sizeX(), f.sizeY(), f.sizeZ()), f.entranceOffsetX(),
                definition.materials, palette, layers));
    }
}
