/*
 * Turns a world region into a blueprint JSON file. capture scans the bounds layer by layer,
 * assigns one palette character per distinct block state, tallies obtainable materials and finds
 * the entrance. It then checks the result with BlueprintDefinition.CODEC before anything touches
 * disk. The file goes into a data pack folder inside the world, whose manifest is written only
 * once. enablePackAndReload then adds that pack to the selected list and reloads, while delete
 * removes such files and idOf predicts the id a name would get.
 */
package mc.mental.blueprint;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import mc.mental.VillageMaster;
import mc.mental.debug.ModLog;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2248;
import net.minecraft.class_2259;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3283;
import net.minecraft.class_3341;
import net.minecraft.class_3481;
import net.minecraft.class_5218;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

/**
 * Saves the blocks in a selected area as a settlement blueprint file in the world's data pack folder.
 * Blocks that are not buildable are left out and reported as skipped; buildable blocks that are not
 * captured are left out and reported as decorations.
 *
 * <p>Captured designs land under the {@code village-master-captured} namespace; re-capturing a name
 * overwrites the file.
 */
public final class BlueprintCapture {

    /** Where captured designs live: {@code <world>/datapacks/village-master-blueprints/data/village-master-captured/settlement_blueprints/}. */
    public static final String PACK_NAME = "village-master-blueprints";
    /**
     * Namespace prefix of every id that capture returns and every id that delete accepts.
     */
    public static final String NAMESPACE = "village-master-captured";
    /** Most blocks a single capture may hold. */
    public static final int MAX_BLOCKS = 20_000;
    /** Hard cap on the scanned bounding box, independent of what the blocks fill. */
    public static final int MAX_CELLS = 150_000;

    /**
     * Allows 1 to 64 characters from this set. Anything else, including an empty name, is refused
     * before the scan starts.
     */
    private static final Pattern PLAIN_NAME = Pattern.compile("[A-Za-z0-9 _-]{1,64}");

    private BlueprintCapture() {}

    /**
     * Every capture ends in exactly one of these: a saved file with its summary, or a failure
     * carrying a readable reason.
     */
    public sealed interface Result {
        /** Materials are "count item-id" strings; skipped and decorations are block names. */
        record Saved(String id, Path file, int blocks, int distinctBlocks,
                     List<String> materials, List<String> skipped, List<String> decorations) implements Result {}
        record Failed(String reason) implements Result {}
    }

    /** Scans {@code bounds} and writes the blueprint file. */
    public static Result capture(MinecraftServer server, class_3218 level, class_3341 bounds, String name) {
        if (!PLAIN_NAME.matcher(name).matches()) {
            return new Result.Failed("the name may only use English letters, digits, spaces, underscores and hyphens");
        }
        // Lowercases the name and maps every character outside a-z, 0-9 and underscore to an
        // underscore. For example, "Oak Hut-2" becomes oak_hut_2. idOf uses the same mapping.
        String id = name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_]", "_");
        // A name made only of spaces, hyphens and underscores passes the pattern but maps to
        // underscores alone. For example, "- _" becomes ___, so it is refused here.
        if (id.replace("_", "").isBlank()) {
            return new Result.Failed("the name must contain letters or digits");
        }
        int sizeX = bounds.method_35414();
        int sizeY = bounds.method_14660();
        int sizeZ = bounds.method_14663();
        if (sizeX > BlueprintFootprint.MAX_SIZE || sizeY > BlueprintFootprint.MAX_SIZE || sizeZ > BlueprintFootprint.MAX_SIZE) {
            return new Result.Failed("the selection is larger than 128 blocks on a side");
        }
        // This is checked after the per-side limit because a box can pass on every side yet be too
        // large overall. For example, 60 x 50 x 60 is 180,000 positions, which is over MAX_CELLS.
        long cells = (long) sizeX * sizeY * sizeZ;
        if (cells > MAX_CELLS) {
            return new Result.Failed("the selection spans " + cells + " positions; at most " + MAX_CELLS
                    + " can be captured");
        }

        // The two maps mirror each other: charByState finds the character of a state already seen,
        // and palette keeps character to state for the JSON. Both keep insertion order, so
        // characters follow first appearance in the y, z, x scan order.
        Map<String, Character> charByState = new LinkedHashMap<>();   // full state -> palette char
        Map<String, String> palette = new LinkedHashMap<>();          // char -> full state string
        Map<class_1792, Integer> materials = new LinkedHashMap<>();
        Set<class_2248> skipped = new LinkedHashSet<>();
        Set<class_2248> decorations = new LinkedHashSet<>();
        // Holds one JSON array per y level, each with one string per z row and one character per x
        // column.
        JsonArray layers = new JsonArray();
        int blocks = 0;
        // Stays 0 when no door is found on the qualifying layer.
        int entranceOffsetX = 0;
        boolean entranceFound = false;

        // Loops run bottom to top, then over z, then over x, matching the layer, row and column
        // layout written to the JSON.
        for (int y = bounds.method_35416(); y <= bounds.method_35419(); y++) {
            JsonArray rows = new JsonArray();
            for (int z = bounds.method_35417(); z <= bounds.method_35420(); z++) {
                StringBuilder row = new StringBuilder(sizeX);
                for (int x = bounds.method_35415(); x <= bounds.method_35418(); x++) {
                    class_2338 pos = new class_2338(x, y, z);
                    class_2680 state = level.method_8320(pos);
                    // Cells that fail this first test are written as the don't-care character and
                    // are counted nowhere, not even as skipped.
                    if (state.method_26215()) {
                        row.append(BlueprintStructure.DONT_CARE_CHAR);
                        continue;
                    }
                    // Unbuildable blocks still occupy their position as don't-care, so the grid
                    // keeps its full size.
                    if (!BuildableBlocks.isBuildable(state)) {
                        skipped.add(state.method_26204());
                        row.append(BlueprintStructure.DONT_CARE_CHAR);
                        continue;
                    }
                    if (!BuildableBlocks.isCaptured(state)) {
                        // Buildable but not captured: left out and reported separately as a decoration.
                        decorations.add(state.method_26204());
                        row.append(BlueprintStructure.DONT_CARE_CHAR);
                        continue;
                    }
                    // The limit is checked before the block is counted. Exactly MAX_BLOCKS
                    // captured blocks are allowed, and the next one fails the whole capture.
                    if (blocks >= MAX_BLOCKS) {
                        return new Result.Failed("the selection holds more than " + MAX_BLOCKS + " blocks");
                    }
                    // The full serialized state is the palette key, so one block with different
                    // properties takes several characters.
                    String serialized = class_2259.method_9685(state);
                    Character character = charByState.get(serialized);
                    if (character == null) {
                        if (charByState.size() >= BlueprintStructure.MAX_PALETTE) {
                            return new Result.Failed("the selection uses more than 200 different block states");
                        }
                        // A new character is the next unused one in PALETTE_CHARS, indexed by how
                        // many states are already mapped.
                        character = BlueprintStructure.PALETTE_CHARS.charAt(charByState.size());
                        charByState.put(serialized, character);
                        palette.put(String.valueOf(character), serialized);
                    }
                    row.append(character.charValue());
                    blocks++;
                    // Materials are counted per block item. A block whose item is empty or not
                    // obtainable still enters the grid but not the material list.
                    class_1799 item = new class_1799(state.method_26204().method_8389());
                    // Only obtainable items count as materials.
                    if (!item.method_7960() && BuildableBlocks.isObtainable(item.method_7909())) {
                        materials.merge(item.method_7909(), 1, Integer::sum);
                    }
                    // The first door one layer above the bottom sets the entrance offset from the centre column.
                    if (!entranceFound && state.method_26164(class_3481.field_15495) && y == bounds.method_35416() + 1) {
                        entranceOffsetX = x - bounds.method_35415() - sizeX / 2;
                        entranceFound = true;
                    }
                }
                rows.add(row.toString());
            }
            layers.add(rows);
        }
        // Skipped and decoration blocks do not count here, so an area holding only them fails.
        if (blocks == 0) {
            return new Result.Failed("the selection holds no blocks");
        }
        // This is checked after the scan because the full material set is known only once every
        // block has been seen.
        if (materials.size() > BlueprintDefinition.MAX_MATERIALS) {
            return new Result.Failed("the selection needs more than " + BlueprintDefinition.MAX_MATERIALS
                    + " different materials");
        }

        JsonObject json = new JsonObject();
        // The display name is the id with underscores turned back into spaces, so "Oak Hut-2" is
        // stored as oak hut 2.
        json.addProperty("name", id.replace('_', ' '));
        JsonArray size = new JsonArray();
        size.add(sizeX);
        size.add(sizeY);
        size.add(sizeZ);
        json.add("size", size);
        json.addProperty("entrance_offset_x", entranceOffsetX);
        JsonArray materialArray = new JsonArray();
        List<String> materialNames = new ArrayList<>();
        materials.forEach((item, count) -> {
            JsonObject entry = new JsonObject();
            String itemId = class_7923.field_41178.method_10221(item).toString();
            entry.addProperty("item", itemId);
            entry.addProperty("count", count);
            materialArray.add(entry);
            materialNames.add(count + " " + itemId);
        });
        json.add("materials", materialArray);
        JsonObject paletteJson = new JsonObject();
        palette.forEach(paletteJson::addProperty);
        json.add("palette", paletteJson);
        json.add("layers", layers);

        // Final gatekeeper: the same codec that parses every blueprint file.
        DataResult<BlueprintDefinition> parsed = BlueprintDefinition.CODEC.parse(JsonOps.INSTANCE, json);
        // On a parse error its message is returned. Nothing has been written to disk at this
        // point, so a rejected capture leaves no file.
        if (parsed.isError()) {
            return new Result.Failed(parsed.error()
                    .map(DataResult.Error::message)
                    .orElse("the capture does not form a valid blueprint"));
        }

        // Names of the left-out blocks found inside the area, deduplicated (both buckets).
        List<String> skippedNames = skipped.stream()
                .map(block -> block.method_9518().getString()).toList();
        // Both name lists use each block's display name and hold each block once, because the sets
        // already removed duplicates.
        List<String> decorationNames = decorations.stream()
                .map(block -> block.method_9518().getString())
                .toList();
        try {
            // The file is written only after the codec accepted the JSON, and an existing file
            // with the same id is replaced.
            Path file = write(server, id, json);
            ModLog.CONSTRUCTION.info("Captured blueprint {}:{} ({} blocks) to {}",
                    NAMESPACE, id, blocks, file);
            if (!skipped.isEmpty()) {
                ModLog.CONSTRUCTION.info("  left out {} block type(s) that cannot be obtained in survival: {}",
                        skipped.size(), String.join(", ", skippedNames));
            }
            // The returned id is NAMESPACE:id. The distinct-block count is the palette size, which
            // is the number of distinct full states.
            return new Result.Saved(NAMESPACE + ":" + id, file, blocks, palette.size(), materialNames,
                    skippedNames, decorationNames);
        } catch (IOException e) {
            ModLog.CONSTRUCTION.error("Could not save captured blueprint {}", id, e);
            return new Result.Failed("could not write the file: " + e.getMessage());
        }
    }

    /**
     * Enables the blueprint pack for the current world if it is available and not yet selected, then
     * reloads data packs and runs {@code whenDone} once the reload has finished.
     */
    public static void enablePackAndReload(MinecraftServer server, Runnable whenDone) {
        class_3283 repository = server.method_3836();
        repository.method_14445();
        // Works on a copy of the selected pack ids. The pack id is added only when it is not
        // already selected and the repository lists it in its other list, so repeated calls do not
        // add duplicates.
        List<String> selected = new ArrayList<>(repository.method_29210());
        String packId = "file/" + PACK_NAME;
        if (!selected.contains(packId) && repository.method_29206().contains(packId)) {
            selected.add(packId); // appended last
        }
        // whenDone is chained onto the future returned by the reload call, so it runs only after
        // that future completes.
        server.method_29439(selected).thenRun(whenDone);
    }

    private static Path write(MinecraftServer server, String id, JsonObject json) throws IOException {
        // The path is the world's data pack folder plus PACK_NAME. The manifest is handled first,
        // so the folder forms a pack before any design file lands in it.
        Path packs = server.method_27050(class_5218.field_24186).resolve(PACK_NAME);
        Path meta = packs.resolve("pack.mcmeta");
        if (!Files.exists(meta)) { // never overwrite an existing manifest
            Files.createDirectories(packs);
            JsonObject pack = new JsonObject();
            JsonObject section = new JsonObject();
            section.addProperty("pack_format", 81);
            section.addProperty("description", "Blueprints captured in this world");
            pack.add("pack", section);
            Files.writeString(meta, new GsonBuilder().setPrettyPrinting().create().toJson(pack),
                    StandardCharsets.UTF_8);
        }
        Path directory = packs.resolve("data").resolve(NAMESPACE).resolve("settlement_blueprints");
        Files.createDirectories(directory);
        // The id has been reduced to lowercase letters, digits and underscores, so it names a
        // single file inside this directory.
        Path file = directory.resolve(id + ".json");
        Files.writeString(file, new GsonBuilder().setPrettyPrinting().create().toJson(json), StandardCharsets.UTF_8);
        return file;
    }

    /** Outcome of {@link #delete}. */
    public sealed interface Deletion {
        record Deleted(class_2960 id) implements Deletion {}
        record Refused(String reason) implements Deletion {}
    }

    /**
     * Removes a captured blueprint's file from this world. Only ids in the {@value #NAMESPACE}
     * namespace are accepted.
     */
    public static Deletion delete(MinecraftServer server, class_2960 id) {
        // The namespace is checked before any path is built, so ids from other packs are refused
        // without touching the disk.
        if (!id.method_12836().equals(NAMESPACE)) {
            return new Deletion.Refused("only designs captured in this world can be deleted");
        }
        // Refuse any path that would resolve outside the capture directory.
        Path directory = server.method_27050(class_5218.field_24186).resolve(PACK_NAME)
                .resolve("data").resolve(NAMESPACE).resolve("settlement_blueprints")
                .toAbsolutePath().normalize();
        // Both paths are made absolute and normalized before the comparison. A path with ..
        // segments that climbs out of the directory therefore fails the startsWith check.
        Path file = directory.resolve(id.method_12832() + ".json").toAbsolutePath().normalize();
        if (!file.startsWith(directory)) {
            return new Deletion.Refused("that design has an unusable name");
        }
        try {
            // A false result means no file existed, which is reported as a refusal rather than as
            // an error.
            if (!Files.deleteIfExists(file)) {
                return new Deletion.Refused("that design has no file in this world");
            }
        } catch (IOException e) {
            ModLog.CONSTRUCTION.error("Could not delete captured blueprint {}", id, e);
            return new Deletion.Refused("could not delete the file: " + e.getMessage());
        }
        ModLog.CONSTRUCTION.info("Deleted captured blueprint {} ({})", id, file);
        return new Deletion.Deleted(id);
    }

    /** The id a capture with this name would get — lets callers describe an overwrite before it happens. */
    public static class_2960 idOf(String name) {
        // Applies the same mapping as capture but without its name checks, so for any name capture
        // accepts, this gives the id capture would use.
        return class_2960.method_60655(NAMESPACE, name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_]", "_"));
    }

    /**
     * Delegates to VillageMaster.id, which gives an identifier in the mod's own namespace, not the
     * capture namespace.
     */
    public static class_2960 modId(String path) {
        return VillageMaster.id(path);
    }
}
