/** Stand-in for Minecraft's integrated server and client, run in one process: the host the mod is loaded into. */
package net.minecraft.host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.resource.IdentifiableResourceReloadListener;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.impl.networking.Loopback;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1304;
import net.minecraft.class_1646;
import net.minecraft.class_1661;
import net.minecraft.class_1728;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1923;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_22;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2370;
import net.minecraft.class_239;
import net.minecraft.class_2477;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_3264;
import net.minecraft.class_3300;
import net.minecraft.class_3302;
import net.minecraft.class_310;
import net.minecraft.class_3966;
import net.minecraft.class_3965;
import net.minecraft.class_492;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_6862;
import net.minecraft.class_746;
import net.minecraft.class_7157;
import net.minecraft.class_7923;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;
import org.jetbrains.annotations.Nullable;

/**
 * One world on an integrated server and the client that plays it, on the calling thread. The player's hands are
 * {@link Console}'s lines; tests call the same methods.
 */
public final class Game {
    /** Chunks loaded around the player, in each direction. */
    public static final int VIEW_DISTANCE = 8;
    static final GameProfile PROFILE = new GameProfile(
            java.util.UUID.nameUUIDFromBytes("OfflinePlayer:Player".getBytes(StandardCharsets.UTF_8)), "Player");
    private static boolean entrypointsRun;

    final Path gameDir;
    final MinecraftServer server;
    final class_3218 world;
    final CommandDispatcher<class_2168> commands = new CommandDispatcher<>();
    /** Chunks whose terrain has been generated (kept in the save). */
    final Set<class_1923> generated = new HashSet<>();
    private Set<class_1923> loaded = new HashSet<>();
    private final List<String> output = new ArrayList<>();
    final WorldSave save;
    final class_310 client;
    final class_638 clientWorld;
    final ServerPlayer player;
    final ClientPlayer clientPlayer;
    final Frame frame;
    private int syncIds;
    private boolean stopped;

    private Game(Path gameDir) {
        this.gameDir = gameDir.toAbsolutePath();
        FabricLoader.getInstance().setGameDir(this.gameDir);
        loadLanguage();
        if (!entrypointsRun) {
            ResourceManagerHelper.get(class_3264.field_14190).registerReloadListener(new TagLoader());
            FabricLoaderImpl.invokeEntrypoints("main");
        }
        class_22.STATES.clear();
        server = new MinecraftServer(this.gameDir);
        world = server.method_30002();
        save = new WorldSave(this);
        save.loadStates();
        List<Path> roots = dataRoots();
        for (int i = 0; i < roots.size(); i++) {
            server.method_3836().add(i == 0 ? "fabric" : "fabric/" + i, roots.get(i));
        }
        reloadDataPacks();
        CommandRegistrationCallback.EVENT.invoker().register(commands, new class_7157() { }, class_2170.class_5364.field_25421);
        player = new ServerPlayer(this);
        save.loadWorld(player);
        updateChunks();
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);

        client = new class_310(Frame.WIDTH, Frame.HEIGHT);
        clientWorld = new class_638(world);
        if (!entrypointsRun) {
            FabricLoaderImpl.invokeEntrypoints("client");
            entrypointsRun = true;
        }
        frame = new Frame(this);
        clientPlayer = new ClientPlayer(clientWorld, player);
        class_3244 handler = server.method_3760().join(player);
        client.field_1687 = clientWorld;
        client.field_1724 = clientPlayer;
        client.serverUse = this::serverUse;
        Loopback.connectClient(client, new class_634(), handler, server);
        mirror();
        Loopback.deliverToClient();
    }

    /** Starts the game in {@code gameDir}: the server with its world from {@code <gameDir>/world}, the client, the player. */
    public static Game start(Path gameDir) {
        return new Game(gameDir);
    }

    // ---- what tests and the console read ----

    public MinecraftServer server() {
        return server;
    }

    public class_3218 world() {
        return world;
    }

    public class_3222 player() {
        return player;
    }

    public class_310 client() {
        return client;
    }

    /** Prints a line to the console (collected until {@link #takeOutput}). */
    public void print(String line) {
        output.add(line);
    }

    /** The lines printed since the last call: action results, and chat and action-bar messages as they arrived. */
    public List<String> takeOutput() {
        List<String> lines = List.copyOf(output);
        output.clear();
        return lines;
    }

    // ---- time ----

    /** Runs {@code n} game ticks: the server tick with its end event, the player's chunks, a client tick, a frame. */
    public void tick(int n) {
        for (int i = 0; i < n && !stopped; i++) {
            server.tick();
            ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
            updateChunks();
            clientTick();
            frame.draw();
        }
    }

    /**
     * One client tick: received payloads are handled, then START_CLIENT_TICK, the open screen's tick or else the
     * use key's pending presses, and END_CLIENT_TICK.
     */
    public void clientTick() {
        mirror();
        Loopback.deliverToClient();
        ClientTickEvents.START_CLIENT_TICK.invoker().onStartTick(client);
        if (client.field_1755 != null) {
            client.field_1755.method_25393();
        } else {
            client.handleUseKey();
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
        mirror();
    }

    /** The client's player follows the server's; a crosshair on an entity that is gone is cleared. */
    void mirror() {
        clientPlayer.method_5808(player.method_23317(), player.method_23318(), player.method_23321(),
                player.method_36454(), player.method_36455());
        clientPlayer.method_5660(player.method_5715());
        clientPlayer.setGameMode(player.method_56992(), player.method_7325());
        clientPlayer.method_6033(player.method_6032());
        if (client != null && client.field_1765 instanceof class_3966 hit && hit.method_17782().method_31481()) {
            client.field_1765 = null;
        }
    }

    // ---- chunks and terrain ----

    /** Loads the chunks within the view distance of the player (generating new ones) and unloads the rest. */
    void updateChunks() {
        int centerX = player.method_31477() >> 4;
        int centerZ = player.method_31479() >> 4;
        if (loaded.contains(new class_1923(centerX + VIEW_DISTANCE, centerZ + VIEW_DISTANCE))
                && loaded.contains(new class_1923(centerX - VIEW_DISTANCE, centerZ - VIEW_DISTANCE))) {
            return;
        }
        Set<class_1923> wanted = new LinkedHashSet<>();
        for (int dx = -VIEW_DISTANCE; dx <= VIEW_DISTANCE; dx++) {
            for (int dz = -VIEW_DISTANCE; dz <= VIEW_DISTANCE; dz++) {
                wanted.add(new class_1923(centerX + dx, centerZ + dz));
            }
        }
        for (class_1923 chunk : loaded) {
            if (!wanted.contains(chunk)) {
                world.setChunkLoaded(chunk.field_9181, chunk.field_9180, false);
            }
        }
        for (class_1923 chunk : wanted) {
            if (!loaded.contains(chunk)) {
                if (generated.add(chunk)) {
                    generate(chunk);
                }
                world.setChunkLoaded(chunk.field_9181, chunk.field_9180, true);
            }
        }
        loaded = wanted;
    }

    /** The flat terrain: grass at y = 64 over dirt (62-63) and stone (60-61); air elsewhere. */
    static class_2680 terrain(int y) {
        return (y == 64 ? class_2246.field_10219 : y >= 62 && y < 64 ? class_2246.field_10566
                : y >= 60 && y < 62 ? class_2246.field_10340 : class_2246.field_10124).method_9564();
    }

    /** Fills the chunk's terrain layers where nothing has been placed yet. */
    void generate(class_1923 chunk) {
        for (int x = chunk.field_9181 * 16; x < chunk.field_9181 * 16 + 16; x++) {
            for (int z = chunk.field_9180 * 16; z < chunk.field_9180 * 16 + 16; z++) {
                for (int y = 60; y <= 64; y++) {
                    class_2338 pos = new class_2338(x, y, z);
                    if (world.method_8320(pos).method_26215()) {
                        world.method_8652(pos, terrain(y), 2);
                    }
                }
            }
        }
    }

    // ---- data ----

    /** Rescans the world's datapacks folder and reloads every known pack through the reload listeners. */
    public void reloadDataPacks() {
        server.method_3836().method_14445();
        server.method_29439(server.method_3836().method_29206()).join();
    }

    /** The class path roots that hold a {@code data/} folder: the mod's own data. */
    private static List<Path> dataRoots() {
        List<Path> roots = new ArrayList<>();
        try {
            for (URL url : Collections.list(Game.class.getClassLoader().getResources("data"))) {
                URI uri = url.toURI();
                if (uri.getScheme().equals("jar")) {
                    try {
                        roots.add(FileSystems.newFileSystem(uri, Map.of()).getPath("/"));
                    } catch (FileSystemAlreadyExistsException e) {
                        roots.add(FileSystems.getFileSystem(uri).getPath("/"));
                    }
                } else {
                    roots.add(Path.of(uri).getParent());
                }
            }
        } catch (IOException | java.net.URISyntaxException e) {
            throw new IllegalStateException("Cannot list the class path's data", e);
        }
        return roots;
    }

    /** Reads the English lang files (the vanilla names the stand-in registers, then the mod's) into the language. */
    private static void loadLanguage() {
        try {
            for (String file : List.of("assets/minecraft/lang/en_us.json", "assets/village-master/lang/en_us.json")) {
                for (URL url : Collections.list(Game.class.getClassLoader().getResources(file))) {
                    try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                        class_2477.method_10517().load(reader);
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Loads data-pack tags ({@code data/<ns>/tags/{block,item,entity_type}/**.json}) into the registries. */
    private static final class TagLoader implements IdentifiableResourceReloadListener {
        @Override
        public class_2960 getFabricId() {
            return class_2960.method_60655("host", "tags");
        }

        @Override
        public CompletableFuture<Void> method_25931(class_3302.class_4045 synchronizer, class_3300 manager,
                Executor prepareExecutor, Executor applyExecutor) {
            load(manager, "block", class_7923.field_41175);
            load(manager, "item", class_7923.field_41178);
            load(manager, "entity_type", class_7923.field_41177);
            return CompletableFuture.completedFuture(null);
        }

        private static <T> void load(class_3300 manager, String kind, class_2370<T> registry) {
            String folder = "tags/" + kind + "/";
            Map<class_2960, JsonObject> files = new HashMap<>();
            manager.findResources("tags/" + kind, id -> id.method_12832().endsWith(".json")).forEach((id, path) -> {
                String name = id.method_12832().substring(folder.length(), id.method_12832().length() - 5);
                try (Reader reader = Files.newBufferedReader(path)) {
                    files.put(class_2960.method_60655(id.method_12836(), name), JsonParser.parseReader(reader).getAsJsonObject());
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            });
            Map<class_2960, Set<T>> done = new HashMap<>();
            for (class_2960 tag : files.keySet()) {
                resolve(tag, files, registry, done);
            }
            done.forEach((tag, values) -> registry.setTag(key(registry, tag), values));
        }

        /** The tag's members: its listed ids and the members of its listed tags ({@code #id}), plus the old ones unless replaced. */
        private static <T> Set<T> resolve(class_2960 tag, Map<class_2960, JsonObject> files, class_2370<T> registry,
                Map<class_2960, Set<T>> done) {
            Set<T> values = done.get(tag);
            if (values != null) {
                return values;
            }
            values = new LinkedHashSet<>();
            done.put(tag, values);
            JsonObject file = files.get(tag);
            if (file == null || !file.has("replace") || !file.get("replace").getAsBoolean()) {
                registry.method_46733(key(registry, tag)).ifPresent(old -> old.method_40239()
                        .forEach(entry -> done.get(tag).add(entry.comp_349())));
            }
            if (file != null) {
                for (JsonElement element : file.getAsJsonArray("values")) {
                    String id = element.isJsonObject() ? element.getAsJsonObject().get("id").getAsString()
                            : element.getAsString();
                    if (id.startsWith("#")) {
                        values.addAll(resolve(class_2960.method_60654(id.substring(1)), files, registry, done));
                    } else {
                        T value = registry.get(class_2960.method_60654(id));
                        if (value != null) {
                            values.add(value);
                        }
                    }
                }
            }
            return values;
        }

        private static <T> class_6862<T> key(class_2370<T> registry, class_2960 id) {
            return class_6862.method_40092(registry.method_30517(), id);
        }
    }

    // ---- the player's actions ----

    /** The player types {@code /<line>}: run as the player; errors come back as the player's red message. */
    public void command(String line) {
        class_2168 source = player.getCommandSource();
        try {
            commands.execute(line, source);
        } catch (CommandSyntaxException e) {
            source.method_9213(class_2561.method_43470(e.getMessage()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            source.method_9213(class_2561.method_43470("An unexpected error occurred trying to execute that command: " + e));
        }
    }

    /**
     * The server side of the client's use of a hand: Fabric's server-side callback, then the entity (a villager with
     * trades opens the merchant screen), the block (with the stack, then with an empty hand), or the item in the air.
     */
    class_1269 serverUse(class_1268 hand, @Nullable class_239 target) {
        class_1799 stack = player.method_5998(hand);
        if (target instanceof class_3966 hit) {
            class_1269 result = UseEntityCallback.EVENT.invoker().interact(player, world, hand, hit.method_17782(), hit);
            return result != class_1269.field_5811 ? result
                    : hit.method_17782() instanceof class_1646 villager ? trade(villager, hand) : result;
        }
        if (target instanceof class_3965 hit) {
            class_1269 result = UseBlockCallback.EVENT.invoker().interact(player, world, hand, hit);
            boolean holding = !player.method_6047().method_7960() || !player.method_6079().method_7960();
            if (result == class_1269.field_5811 && !(player.method_5715() && holding)) {
                class_2680 state = world.method_8320(hit.method_17777());
                result = state.useWithItem(stack, world, player, hand, hit);
                if (result == class_1269.field_5811 && hand == class_1268.field_5808) {
                    result = state.use(world, player, hit);
                }
            }
            return result;
        }
        if (stack.method_7960()) {
            return class_1269.field_5811;
        }
        class_1269 result = UseItemCallback.EVENT.invoker().interact(player, world, hand);
        if (result != class_1269.field_5811) {
            return result;
        }
        return stack.method_31574(class_1802.field_8895) ? fillMap(hand, stack)
                : stack.method_7909().method_7836(world, player, hand);
    }

    private class_1269 trade(class_1646 villager, class_1268 hand) {
        if (hand != class_1268.field_5808 || !villager.method_5805() || villager.method_6109()
                || villager.method_8264().isEmpty()) {
            return class_1269.field_5811;
        }
        villager.method_8259(player);
        String profession = villager.method_7231().comp_3521().method_40230().orElseThrow().method_29177().method_12832();
        client.method_1507(new class_492(new class_1728(++syncIds, villager),
                class_2561.method_43471("entity.minecraft.villager." + profession)));
        return class_1269.field_5812;
    }

    /** Using an empty map: a filled map of the 128 x 128 blocks around the player, drawn from the loaded terrain. */
    private class_1269 fillMap(class_1268 hand, class_1799 stack) {
        int id = class_22.STATES.keySet().stream().mapToInt(Integer::intValue).max().orElse(-1) + 1;
        int centerX = Math.floorDiv(player.method_31477() + 64, 128) * 128;
        int centerZ = Math.floorDiv(player.method_31479() + 64, 128) * 128;
        class_22 map = new class_22(centerX, centerZ, (byte) 0, world.method_27983());
        for (int px = 0; px < 128; px++) {
            for (int pz = 0; pz < 128; pz++) {
                int x = centerX - 64 + px;
                int z = centerZ - 64 + pz;
                if (world.method_8393(x >> 4, z >> 4)) {
                    class_2338 top = new class_2338(x, world.method_8624(class_2902.class_2903.field_13202, x, z) - 1, z);
                    int rgb = world.method_8320(top).method_26205(world, top).field_16011;
                    map.field_122[px + pz * 128] = (byte) (rgb == 0 ? 0 : 4 * (1 + Math.floorMod(rgb, 61)) + 2);
                }
            }
        }
        class_22.STATES.put(id, map);
        class_1799 filled = new class_1799(class_1802.field_8204);
        filled.method_57379(class_9334.MAP_ID, id);
        if (!player.method_56992()) {
            stack.method_7934(1);
        }
        if (stack.method_7960()) {
            player.method_5673(hand == class_1268.field_5808 ? class_1304.field_6173 : class_1304.field_6171, filled);
        } else if (!player.method_31548().method_7394(filled)) {
            player.method_7328(filled, false);
        }
        return class_1269.field_5812;
    }

    /** Saves the world folder: blocks, block entities, entities, the player, persistent states and maps. */
    public void save() {
        save.save();
    }

    /** Saves, disconnects the player and stops the server (SERVER_STOPPED). */
    public void quit() {
        if (stopped) {
            return;
        }
        save();
        client.method_1507(null);
        Loopback.disconnectClient();
        server.method_3760().leave(player);
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(server);
        stopped = true;
    }

    public boolean stopped() {
        return stopped;
    }

    /** The server's player: what it is sent is printed as it arrives. */
    static final class ServerPlayer extends class_3222 {
        private final Game game;

        ServerPlayer(Game game) {
            super(game.server, game.world, PROFILE);
            this.game = game;
            method_5808(0.5, 65.0, 0.5, 0f, 0f);
        }

        @Override
        public void method_7353(class_2561 message, boolean overlay) {
            super.method_7353(message, overlay);
            game.print((overlay ? "[action bar] " : "") + message.getString());
        }
    }

    /** The client's player: the server player's inventory and worn gear, its place and state copied each tick. */
    static final class ClientPlayer extends class_746 {
        private final ServerPlayer player;

        ClientPlayer(class_638 world, ServerPlayer player) {
            super(world, PROFILE);
            this.player = player;
        }

        @Override
        public class_1661 method_31548() {
            return player.method_31548();
        }

        @Override
        public class_1799 method_6118(class_1304 slot) {
            return player.method_6118(slot);
        }

        @Override
        public void method_5673(class_1304 slot, class_1799 stack) {
            player.method_5673(slot, stack);
        }

        @Override
        public void method_7353(class_2561 message, boolean overlay) {
            super.method_7353(message, overlay);
            player.game.print((overlay ? "[action bar] " : "") + message.getString());
        }
    }
}
