/** Stand-in for Minecraft's world storage (level data, chunks, entities, saved data): the world folder as JSON. */
package net.minecraft.host;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.serialization.JsonOps;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;
import net.minecraft.class_11368;
import net.minecraft.class_11372;
import net.minecraft.class_1263;
import net.minecraft.class_1296;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1542;
import net.minecraft.class_1646;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1914;
import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_22;
import net.minecraft.class_2246;
import net.minecraft.class_2259;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2487;
import net.minecraft.class_2509;
import net.minecraft.class_2520;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3730;
import net.minecraft.class_3850;
import net.minecraft.class_3852;
import net.minecraft.class_3988;
import net.minecraft.class_4140;
import net.minecraft.class_4208;
import net.minecraft.class_5321;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

/**
 * {@code <gameDir>/world}: {@code level.json} (clock, generated chunks, the player, maps), {@code blocks.json} (the
 * blocks that differ from the generated terrain, and the block entities' data), {@code entities.json}, and
 * {@code data/<id>.json} for each persistent state. NBT data is written as JSON through the codecs.
 */
final class WorldSave {
    private static final Gson GSON = new Gson();
    /** Equipment slot names, by {@link class_1304} ordinal. */
    private static final String[] SLOTS = {"mainhand", "offhand", "feet", "legs", "chest", "head"};

    private final Game game;
    private final Path dir;

    WorldSave(Game game) {
        this.game = game;
        this.dir = game.gameDir.resolve("world");
    }

    // ---- saving ----

    void save() {
        try {
            Files.createDirectories(dir.resolve("data"));
            class_1937 world = game.world;
            JsonObject level = new JsonObject();
            level.addProperty("time", world.method_8510());
            level.addProperty("timeOfDay", world.method_8532());
            JsonArray chunks = new JsonArray();
            game.generated.forEach(c -> chunks.add(ints(c.field_9181, c.field_9180)));
            level.add("chunks", chunks);
            level.add("player", savePlayer());
            // Minecraft keeps each map in its own data/map_<id>.dat file in NBT; here every map
            // goes into level.json under "maps", keyed by its numeric id, with only its center,
            // scale, dimension and colour bytes (Base64). Banners, decorations and the lock flag
            // are not saved.
            JsonObject maps = new JsonObject();
            class_22.STATES.forEach((id, map) -> {
                JsonObject json = new JsonObject();
                json.add("center", ints(map.field_116, map.field_115));
                json.addProperty("scale", map.field_119);
                json.addProperty("dimension", map.field_118.method_29177().toString());
                json.addProperty("colors", Base64.getEncoder().encodeToString(map.field_122));
                maps.add(Integer.toString(id), json);
            });
            level.add("maps", maps);
            write("level.json", level);
            write("blocks.json", saveBlocks());
            JsonArray entities = new JsonArray();
            List<class_1297> all = new ArrayList<>(world.method_8390(class_1297.class, everywhere(),
                    e -> !(e instanceof class_1657) && !e.method_31481()));
            all.addAll(game.world.unloadedEntities());
            all.forEach(e -> entities.add(saveEntity(e)));
            write("entities.json", entities);
            // Minecraft writes persistent states as NBT .dat files under data; here each state id
            // becomes data/<id>.json, NBT turned to JSON through the NBT-to-JSON conversion, and
            // loadStates turns it back.
            for (Map.Entry<String, class_2520> state : game.world.method_17983().save().entrySet()) {
                write("data/" + state.getKey() + ".json", class_2509.field_11560.convertTo(JsonOps.INSTANCE, state.getValue()));
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot save the world in " + dir, e);
        }
    }

    /** A palette of states and the blocks that differ from the terrain, then the block entities' data. */
    private JsonObject saveBlocks() {
        Map<class_2338, class_2680> changed = new LinkedHashMap<>();
        game.world.blockStates().forEach((pos, state) -> {
            if (!state.equals(generatedAt(pos))) {
                changed.put(pos, state);
            }
        });
        for (class_1923 chunk : game.generated) {
            for (int x = chunk.field_9181 * 16; x < chunk.field_9181 * 16 + 16; x++) {
                for (int z = chunk.field_9180 * 16; z < chunk.field_9180 * 16 + 16; z++) {
                    for (int y = 60; y <= 64; y++) {
                        class_2338 pos = new class_2338(x, y, z);
                        if (game.world.method_8320(pos).method_26215()) {
                            changed.put(pos, game.world.method_8320(pos));
                        }
                    }
                }
            }
        }
        List<class_2680> palette = new ArrayList<>();
        Map<class_2680, Integer> indices = new HashMap<>();
        JsonArray blocks = new JsonArray();
        JsonArray blockEntities = new JsonArray();
        changed.forEach((pos, state) -> {
            int index = indices.computeIfAbsent(state, s -> {
                palette.add(s);
                return palette.size() - 1;
            });
            JsonArray entry = ints(pos.method_10263(), pos.method_10264(), pos.method_10260());
            entry.add(index);
            blocks.add(entry);
            class_2586 blockEntity = game.world.method_8321(pos);
            if (blockEntity != null) {
                class_2487 nbt = new class_2487();
                blockEntity.writeTo(class_11372.ofNbt(nbt));
                JsonObject json = new JsonObject();
                json.add("pos", ints(pos.method_10263(), pos.method_10264(), pos.method_10260()));
                json.add("data", class_2509.field_11560.convertTo(JsonOps.INSTANCE, nbt));
                blockEntities.add(json);
            }
        });
        JsonObject json = new JsonObject();
        JsonArray names = new JsonArray();
        palette.forEach(state -> names.add(class_2259.method_9685(state)));
        json.add("palette", names);
        json.add("blocks", blocks);
        json.add("blockEntities", blockEntities);
        return json;
    }

    private class_2680 generatedAt(class_2338 pos) {
        return game.generated.contains(new class_1923(pos.method_10263() >> 4, pos.method_10260() >> 4))
                ? Game.terrain(pos.method_10264()) : class_2246.field_10124.method_9564();
    }

    private JsonObject savePlayer() {
        Game.ServerPlayer player = game.player;
        JsonObject json = saveLiving(player);
        class_1661 inventory = player.method_31548();
        json.addProperty("selected", inventory.getSelectedSlot());
        json.add("inventory", saveSlots(inventory));
        json.addProperty("creative", player.method_56992());
        json.addProperty("op", player.getPermissionLevel());
        return json;
    }

    /**
     * Unlike Minecraft, which stores each entity's full NBT data, this writes only position,
     * rotation, type and UUID, plus health and equipment for living entities, age for passive
     * ones, the merchant inventory, the villager's profession, level, home and job site, and a
     * dropped item's stack; any other entity state is lost on reload.
     */
    private JsonObject saveEntity(class_1297 entity) {
        JsonObject json = entity instanceof class_1309 living ? saveLiving(living) : position(entity);
        json.addProperty("type", String.valueOf(class_7923.field_41177.method_10221(entity.method_5864())));
        json.addProperty("uuid", entity.method_5667().toString());
        if (entity instanceof class_1296 passive) {
            json.addProperty("age", passive.method_5618());
        }
        if (entity instanceof class_3988 merchant) {
            json.add("inventory", saveSlots(merchant.method_35199()));
        }
        if (entity instanceof class_1646 villager) {
            json.addProperty("profession", villager.method_7231().comp_3521().method_40230().orElseThrow()
                    .method_29177().toString());
            json.addProperty("level", villager.method_7231().comp_3522());
            villager.method_18868().method_18904(class_4140.field_18438).ifPresent(home -> json.add("home", pos(home)));
            villager.method_18868().method_18904(class_4140.field_18439).ifPresent(job -> json.add("jobSite", pos(job)));
        }
        if (entity instanceof class_1542 item) {
            json.add("item", stack(item.method_6983()));
        }
        return json;
    }

    private static JsonObject saveLiving(class_1309 living) {
        JsonObject json = position(living);
        json.addProperty("health", living.method_6032());
        JsonObject equipment = new JsonObject();
        for (class_1304 slot : class_1304.values()) {
            if (!(living instanceof class_1657 && slot == class_1304.field_6173) && !living.method_6118(slot).method_7960()) {
                equipment.add(SLOTS[slot.ordinal()], stack(living.method_6118(slot)));
            }
        }
        json.add("equipment", equipment);
        return json;
    }

    private static JsonObject position(class_1297 entity) {
        JsonObject json = new JsonObject();
        JsonArray pos = new JsonArray();
        pos.add(entity.method_23317());
        pos.add(entity.method_23318());
        pos.add(entity.method_23321());
        json.add("pos", pos);
        json.addProperty("yaw", entity.method_36454());
        json.addProperty("pitch", entity.method_36455());
        return json;
    }

    private static JsonObject saveSlots(class_1263 inventory) {
        JsonObject slots = new JsonObject();
        for (int i = 0; i < inventory.method_5439(); i++) {
            if (!inventory.method_5438(i).method_7960()) {
                slots.add(Integer.toString(i), stack(inventory.method_5438(i)));
            }
        }
        return slots;
    }

    // ---- loading ----

    /** Hands each saved persistent state to the state manager, which decodes it when it is first asked for. */
    void loadStates() {
        Path data = dir.resolve("data");
        if (!Files.isDirectory(data)) {
            return;
        }
        try (Stream<Path> files = Files.list(data)) {
            for (Path file : files.filter(f -> f.toString().endsWith(".json")).toList()) {
                String id = file.getFileName().toString().replaceFirst("\\.json$", "");
                game.world.method_17983().load(id, JsonOps.INSTANCE.convertTo(class_2509.field_11560, read(file)));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Reads the clock, the terrain and blocks, the block entities, the entities, the maps and the player. */
    void loadWorld(Game.ServerPlayer player) {
        game.server.method_3760().setOperator(Game.PROFILE, 4);
        if (!Files.isRegularFile(dir.resolve("level.json"))) {
            return;
        }
        JsonObject level = read(dir.resolve("level.json")).getAsJsonObject();
        game.world.advanceTime(level.get("time").getAsLong());
        game.world.method_29199(level.get("timeOfDay").getAsLong());
        for (JsonElement chunk : level.getAsJsonArray("chunks")) {
            class_1923 pos = new class_1923(chunk.getAsJsonArray().get(0).getAsInt(), chunk.getAsJsonArray().get(1).getAsInt());
            game.generated.add(pos);
            game.generate(pos);
        }
        loadBlocks(read(dir.resolve("blocks.json")).getAsJsonObject());
        for (JsonElement entity : read(dir.resolve("entities.json")).getAsJsonArray()) {
            loadEntity(entity.getAsJsonObject());
        }
        level.getAsJsonObject("maps").entrySet().forEach(entry -> {
            JsonObject json = entry.getValue().getAsJsonObject();
            JsonArray center = json.getAsJsonArray("center");
            class_22 map = new class_22(center.get(0).getAsInt(), center.get(1).getAsInt(), json.get("scale").getAsByte(),
                    class_5321.method_29179(class_7924.field_41223, class_2960.method_60654(json.get("dimension").getAsString())));
            map.field_122 = Base64.getDecoder().decode(json.get("colors").getAsString());
            class_22.STATES.put(Integer.parseInt(entry.getKey()), map);
        });
        loadPlayer(player, level.getAsJsonObject("player"));
    }

    private void loadBlocks(JsonObject json) {
        List<class_2680> palette = new ArrayList<>();
        for (JsonElement name : json.getAsJsonArray("palette")) {
            try {
                palette.add(class_2259.method_41957(class_7923.field_41175, name.getAsString(), false).comp_622());
            } catch (CommandSyntaxException e) {
                throw new IllegalStateException("Saved block state " + name + ": " + e.getMessage(), e);
            }
        }
        for (JsonElement element : json.getAsJsonArray("blocks")) {
            JsonArray entry = element.getAsJsonArray();
            game.world.method_8652(new class_2338(entry.get(0).getAsInt(), entry.get(1).getAsInt(), entry.get(2).getAsInt()),
                    palette.get(entry.get(3).getAsInt()), 2);
        }
        for (JsonElement element : json.getAsJsonArray("blockEntities")) {
            JsonArray pos = element.getAsJsonObject().getAsJsonArray("pos");
            class_2586 blockEntity = game.world.method_8321(new class_2338(pos.get(0).getAsInt(), pos.get(1).getAsInt(),
                    pos.get(2).getAsInt()));
            if (blockEntity != null && JsonOps.INSTANCE.convertTo(class_2509.field_11560,
                    element.getAsJsonObject().get("data")) instanceof class_2487 nbt) {
                blockEntity.readFrom(class_11368.ofNbt(nbt));
            }
        }
    }

    private void loadEntity(JsonObject json) {
        class_1299<?> type = class_7923.field_41177.get(class_2960.method_60654(json.get("type").getAsString()));
        class_1297 entity = type == null ? null : type.method_5883(game.world, class_3730.field_16459);
        if (entity == null) {
            return;
        }
        entity.method_5826(UUID.fromString(json.get("uuid").getAsString()));
        place(entity, json);
        if (entity instanceof class_1296 passive) {
            passive.method_5614(json.get("age").getAsInt());
        }
        if (entity instanceof class_3988 merchant) {
            loadSlots(merchant.method_35199(), json.getAsJsonObject("inventory"));
        }
        if (entity instanceof class_1646 villager) {
            setProfession(villager, class_2960.method_60654(json.get("profession").getAsString()), json.get("level").getAsInt());
            if (json.has("home")) {
                villager.method_18868().method_18878(class_4140.field_18438, globalPos(json.getAsJsonObject("home")));
            }
            if (json.has("jobSite")) {
                villager.method_18868().method_18878(class_4140.field_18439, globalPos(json.getAsJsonObject("jobSite")));
            }
        }
        if (entity instanceof class_1309 living) {
            loadLiving(living, json);
        }
        if (entity instanceof class_1542 item) {
            item.method_6979(stack(json.get("item")));
        }
        game.world.keepUnloaded(entity);
    }

    private void loadPlayer(Game.ServerPlayer player, JsonObject json) {
        place(player, json);
        loadLiving(player, json);
        loadSlots(player.method_31548(), json.getAsJsonObject("inventory"));
        player.method_31548().setSelectedSlot(json.get("selected").getAsInt());
        player.setGameMode(json.get("creative").getAsBoolean(), false);
        game.server.method_3760().setOperator(Game.PROFILE, json.get("op").getAsInt());
    }

    private static void place(class_1297 entity, JsonObject json) {
        JsonArray pos = json.getAsJsonArray("pos");
        entity.method_5808(pos.get(0).getAsDouble(), pos.get(1).getAsDouble(), pos.get(2).getAsDouble(),
                json.get("yaw").getAsFloat(), json.get("pitch").getAsFloat());
    }

    private static void loadLiving(class_1309 living, JsonObject json) {
        json.getAsJsonObject("equipment").entrySet().forEach(entry -> living.method_5673(
                class_1304.values()[List.of(SLOTS).indexOf(entry.getKey())], stack(entry.getValue())));
        living.method_6033(json.get("health").getAsFloat());
    }

    private static void loadSlots(class_1263 inventory, JsonObject slots) {
        slots.entrySet().forEach(entry -> inventory.method_5447(Integer.parseInt(entry.getKey()), stack(entry.getValue())));
    }

    /**
     * Gives a villager its profession (and level). A villager with a profession offers one trade: an emerald for
     * a loaf of bread.
     */
    static void setProfession(class_1646 villager, class_2960 profession, int level) {
        villager.method_7221(new class_3850(class_7923.field_41195.method_46746(class_5321.method_29179(
                class_7923.field_41195.method_30517(), profession)).orElseThrow(
                        () -> new IllegalArgumentException("Unknown profession " + profession)), level));
        villager.method_8264().clear();
        if (!profession.equals(class_3852.field_17051.method_29177())) {
            villager.method_8264().add(new class_1914(new class_1799(class_1802.field_8687), new class_1799(class_1802.field_8229)));
        }
    }

    // ---- JSON ----

    private static JsonElement stack(class_1799 stack) {
        return class_1799.field_24671.encodeStart(JsonOps.INSTANCE, stack).getOrThrow();
    }

    private static class_1799 stack(JsonElement json) {
        return class_1799.field_24671.parse(JsonOps.INSTANCE, json).getOrThrow();
    }

    private static JsonObject pos(class_4208 pos) {
        JsonObject json = new JsonObject();
        json.addProperty("dimension", pos.comp_2207().method_29177().toString());
        json.add("pos", ints(pos.comp_2208().method_10263(), pos.comp_2208().method_10264(), pos.comp_2208().method_10260()));
        return json;
    }

    private static class_4208 globalPos(JsonObject json) {
        JsonArray pos = json.getAsJsonArray("pos");
        return new class_4208(class_5321.method_29179(class_7924.field_41223, class_2960.method_60654(json.get("dimension").getAsString())),
                new class_2338(pos.get(0).getAsInt(), pos.get(1).getAsInt(), pos.get(2).getAsInt()));
    }

    private static JsonArray ints(int... values) {
        JsonArray array = new JsonArray();
        for (int value : values) {
            array.add(value);
        }
        return array;
    }

    private static class_238 everywhere() {
        return new class_238(-3.0e7, -2048, -3.0e7, 3.0e7, 2048, 3.0e7);
    }

    private void write(String name, JsonElement json) throws IOException {
        Files.writeString(dir.resolve(name), GSON.toJson(json));
    }

    private static JsonElement read(Path file) {
        try {
            return JsonParser.parseString(Files.readString(file));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
