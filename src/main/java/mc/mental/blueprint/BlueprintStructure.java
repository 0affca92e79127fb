/*
 * Holds a blueprint as sizes, a list of canonical block-state strings, and a flat int array that
 * gives each cell's palette index or DONT_CARE. fromLayers builds it from a character legend and
 * per-layer row strings and stops at the first mismatch. SNAPSHOT_CODEC stores and restores the
 * compact form as it is. Block states are parsed from the palette only on first need and cached in
 * resolved, which feeds withoutUnbuildable, stateAt and isBroken. withoutUnbuildable drops denied
 * palette entries and renumbers the cells that point past them.
 */
package mc.mental.blueprint;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.IntStream;

import net.minecraft.class_2259;
import net.minecraft.class_2680;
import net.minecraft.class_7923;

import org.jetbrains.annotations.Nullable;

/**
 * A blueprint build, dense enough to keep in memory: a palette plus one small
 * int per cell instead of nested string grids. Resolving block states is lazy.
 */
public final class BlueprintStructure {

    /** Cell value for a don't-care position (never required at placement). */
    public static final int DONT_CARE = -1;

    /**
     * In a layer row this character stores DONT_CARE instead of a palette index, so it is rejected
     * as a legend key.
     */
    public static final char DONT_CARE_CHAR = '.';

    /** Length of the palette alphabet; {@link #DONT_CARE_CHAR} is never a palette key. */
    public static final int MAX_PALETTE = 200;

    /** Characters usable as legend keys: ASCII, Latin-1 and Greek letters, no whitespace. */
    public static final String PALETTE_CHARS = paletteChars();

    /**
     * Appends 26 + 26 letters and 10 digits, 29 punctuation marks, 62 Latin-1 letters (skipping
     * U+00D7 and U+00F7) and 49 Greek letters, 202 in all, then keeps the first 200, so the last
     * two lowercase Greek letters are cut. The punctuation leaves out '.', the don't-care mark, as
     * well as the double quote and the backslash.
     */
    private static String paletteChars() {
        StringBuilder chars = new StringBuilder(MAX_PALETTE);
        appendRange(chars, 'A', 'Z');
        appendRange(chars, 'a', 'z');
        appendRange(chars, '0', '9');
        chars.append("!#$%&'()*+,-/:;<=>?@[]^_`{|}~");
        appendRange(chars, '\u00c0', '\u00d6');
        appendRange(chars, '\u00d8', '\u00f6');
        appendRange(chars, '\u00f8', '\u00ff');
        // Greek letters; U+03A2 is unassigned and skipped.
        appendRange(chars, '\u0391', '\u03a1');
        appendRange(chars, '\u03a3', '\u03a9');
        appendRange(chars, '\u03b1', '\u03c9');
        // Guards against the ranges above ever giving fewer than MAX_PALETTE characters, which
        // would make the substring call fail.
        if (chars.length() < MAX_PALETTE) {
            throw new IllegalStateException("Palette alphabet is short: " + chars.length() + " of " + MAX_PALETTE);
        }
        return chars.substring(0, MAX_PALETTE);
    }

    private static void appendRange(StringBuilder chars, char from, char to) {
        for (char c = from; c <= to; c++) {
            chars.append(c);
        }
    }

    /**
     * Encodes the compact form directly as sizes, palette strings and the flat cell array, with no
     * legend or layer parsing on decode.
     */
    public static final Codec<BlueprintStructure> SNAPSHOT_CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.INT.fieldOf("size_x").forGetter(structure -> structure.sizeX),
            Codec.INT.fieldOf("size_y").forGetter(structure -> structure.sizeY),
            Codec.INT.fieldOf("size_z").forGetter(structure -> structure.sizeZ),
            Codec.STRING.listOf().fieldOf("palette").forGetter(structure -> structure.palette),
            Codec.INT_STREAM.xmap(IntStream::toArray, Arrays::stream)
                    .fieldOf("cells").forGetter(structure -> structure.cells)
    ).apply(instance, BlueprintStructure::new));

    private final int sizeX;
    private final int sizeY;
    private final int sizeZ;
    private final List<String> palette;
    private final int[] cells;

    /**
     * Lazily filled cache of parsed states, index-aligned with palette; left out of equals and
     * hashCode since it is derived from palette.
     */
    @Nullable
    private class_2680[] resolved;

    private BlueprintStructure(int sizeX, int sizeY, int sizeZ, List<String> palette, int[] cells) {
        this.sizeX = sizeX;
        this.sizeY = sizeY;
        this.sizeZ = sizeZ;
        // List.copyOf and clone keep later changes to the caller's list or array from reaching
        // this structure.
        this.palette = List.copyOf(palette);
        this.cells = cells.clone();
    }

    /**
     * Validates the legend and builds the compact structure, parsing each
     * palette entry once.
     */
    public static DataResult<BlueprintStructure> fromLayers(BlueprintFootprint footprint,
                                                            Map<String, String> paletteByChar,
                                                            List<List<String>> layers) {
        // Palette indices follow the legend map's iteration order; two keys naming the same state
        // still get separate entries.
        List<String> palette = new ArrayList<>();
        Map<Character, Integer> indexByChar = new HashMap<>();
        for (Map.Entry<String, String> entry : paletteByChar.entrySet()) {
            if (entry.getKey().length() != 1 || entry.getKey().charAt(0) == DONT_CARE_CHAR) {
                return DataResult.error(() -> "Palette keys must be single characters other than '.': \"" + entry.getKey() + "\"");
            }
            try {
                // Parsing here makes a bad legend entry fail the whole build with an error,
                // instead of turning into a broken palette slot later.
                class_2680 state = class_2259.method_41957(class_7923.field_41175, entry.getValue(), false).comp_622();
                // Store the canonical form of the state string.
                indexByChar.put(entry.getKey().charAt(0), palette.size());
                palette.add(class_2259.method_9685(state));
            } catch (CommandSyntaxException e) {
                return DataResult.error(() -> "Invalid block state \"" + entry.getValue() + "\": " + e.getMessage());
            }
        }
        if (layers.size() != footprint.sizeY()) {
            return DataResult.error(() -> "Expected " + footprint.sizeY() + " layers but found " + layers.size());
        }
        // Sizes come from a BlueprintFootprint, whose constructor limits each side to 1..128, so
        // the product is at most 2,097,152 and cannot overflow.
        int[] cells = new int[footprint.sizeX() * footprint.sizeY() * footprint.sizeZ()];
        for (int y = 0; y < layers.size(); y++) {
            List<String> rows = layers.get(y);
            if (rows.size() != footprint.sizeZ()) {
                int layer = y;
                return DataResult.error(() -> "Layer " + layer + " has " + rows.size() + " rows, expected " + footprint.sizeZ());
            }
            for (int z = 0; z < rows.size(); z++) {
                String row = rows.get(z);
                if (row.length() != footprint.sizeX()) {
                    int layer = y;
                    int rowIndex = z;
                    return DataResult.error(() -> "Layer " + layer + " row " + rowIndex + " has length " + row.length()
                            + ", expected " + footprint.sizeX());
                }
                for (int x = 0; x < row.length(); x++) {
                    char c = row.charAt(x);
                    if (c == DONT_CARE_CHAR) {
                        // The flat index is (y * sizeZ + z) * sizeX + x, with x varying fastest:
                        // for sizeX 5 and sizeZ 4, y 1, z 2, x 3 gives (4 + 2) * 5 + 3 = 33.
                        cells[(y * footprint.sizeZ() + z) * footprint.sizeX() + x] = DONT_CARE;
                        continue;
                    }
                    Integer index = indexByChar.get(c);
                    // A character missing from the legend fails the build; each check returns at
                    // the first problem found.
                    if (index == null) {
                        return DataResult.error(() -> "Character '" + c + "' is not in the palette");
                    }
                    cells[(y * footprint.sizeZ() + z) * footprint.sizeX() + x] = index;
                }
            }
        }
        return DataResult.success(new BlueprintStructure(footprint.sizeX(), footprint.sizeY(), footprint.sizeZ(),
                palette, cells));
    }

    /**
     * A sanitized copy whose required positions never need a block that is not
     * buildable — those palette entries are dropped, so their cells become
     * don't-cares like any other.
     */
    public BlueprintStructure withoutUnbuildable() {
        // Resolving first means each palette entry is judged once rather than once per cell.
        class_2680[] states = resolve();
        int[] remap = new int[palette.size()];
        List<String> kept = new ArrayList<>();
        boolean changed = false;
        for (int i = 0; i < palette.size(); i++) {
            class_2680 state = states[i];
            // Unparsable entries (null) are kept, so isBroken still reports them. Kept entries are
            // packed down: palette [A, B, C] with B unbuildable gives remap [0, -1, 1].
            if (state == null || BuildableBlocks.isBuildable(state)) {
                remap[i] = kept.size();
                kept.add(palette.get(i));
            } else {
                remap[i] = DONT_CARE;
                changed = true;
            }
        }
        if (!changed) {
            // Returning the same instance when nothing is dropped lets callers detect a change by
            // reference.
            return this;
        }
        int[] updated = new int[cells.length];
        for (int i = 0; i < cells.length; i++) {
            updated[i] = cells[i] == DONT_CARE ? DONT_CARE : remap[cells[i]];
        }
        // The new instance starts with no resolved cache and reparses its shorter palette on first
        // use.
        return new BlueprintStructure(sizeX, sizeY, sizeZ, kept, updated);
    }

    public int sizeX() {
        return sizeX;
    }

    public int sizeY() {
        return sizeY;
    }

    public int sizeZ() {
        return sizeZ;
    }

    public int cellCount() {
        return cells.length;
    }

    public int cell(int index) {
        return cells[index];
    }

    /** The footprint-local coordinates of a flat cell index (x varies fastest). */
    public int[] coordinates(int index) {
        // Inverse of the index used in fromLayers: 33 with sizeX 5 and sizeZ 4 gives x 3 and rest
        // 6, so y 1 and z 2.
        int x = index % sizeX;
        int rest = index / sizeX;
        return new int[]{x, rest / sizeZ, rest % sizeZ};
    }

    /** The blueprint's state at a cell — empty for don't-care or an unparsable palette entry. */
    public Optional<class_2680> stateAt(int index) {
        int cell = cells[index];
        // A required cell whose palette entry failed to parse has a null slot, which also yields
        // empty.
        return cell == DONT_CARE ? Optional.empty() : Optional.ofNullable(resolve()[cell]);
    }

    /** True if any palette entry cannot be parsed as a block state. */
    public boolean isBroken() {
        for (class_2680 state : resolve()) {
            if (state == null) {
                return true;
            }
        }
        return false;
    }

    /** The stored state string of a palette entry. */
    public String snapshotPaletteEntry(int paletteIndex) {
        return palette.get(paletteIndex);
    }

    /**
     * Number of cells that are actually required (not don't-care).
     */
    public int requiredCellCount() {
        int count = 0;
        for (int cell : cells) {
            if (cell != DONT_CARE) {
                count++;
            }
        }
        return count;
    }

    private class_2680[] resolve() {
        // Palette strings decoded through SNAPSHOT_CODEC are not checked on decode, so parse
        // failures are stored as null instead of thrown. Callers then see them through isBroken or
        // an empty stateAt.
        if (resolved == null) {
            class_2680[] states = new class_2680[palette.size()];
            for (int i = 0; i < palette.size(); i++) {
                try {
                    states[i] = class_2259.method_41957(class_7923.field_41175, palette.get(i), false).comp_622();
                } catch (CommandSyntaxException e) {
                    states[i] = null; // broken palette entry
                }
            }
            resolved = states;
        }
        return resolved;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof BlueprintStructure other
                && sizeX == other.sizeX && sizeY == other.sizeY && sizeZ == other.sizeZ
                && palette.equals(other.palette) && Arrays.equals(cells, other.cells);
    }

    @Override
    public int hashCode() {
        // Combines the same fields that equals compares, leaving out the resolved cache.
        return 31 * (31 * palette.hashCode() + Arrays.hashCode(cells)) + sizeX * 961 + sizeY * 31 + sizeZ;
    }
}
