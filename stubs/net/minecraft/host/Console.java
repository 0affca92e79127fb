/** Stand-in for the player at the keyboard: reads the player's actions, one a line, and prints what happens. */
package net.minecraft.host;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.impl.networking.Loopback;
import net.minecraft.class_1263;
import net.minecraft.class_1282;
import net.minecraft.class_1296;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1322;
import net.minecraft.class_1646;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2259;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_364;
import net.minecraft.class_3730;
import net.minecraft.class_3965;
import net.minecraft.class_3966;
import net.minecraft.class_437;
import net.minecraft.class_5134;
import net.minecraft.class_7923;
import net.minecraft.class_9285;
import net.minecraft.class_9334;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.Opcodes;

/**
 * The console lines: {@code /<command>}, {@code tick [n]}, {@code give}, {@code setblock}, {@code fill},
 * {@code summon}, {@code tp}, {@code time}, {@code gamemode}, {@code op}, {@code hold}, {@code sneak}, {@code look},
 * {@code use}, {@code attack}, {@code break}, {@code key}, {@code screen}, {@code hud}, {@code click}, {@code type},
 * {@code scroll}, {@code close}, {@code inv}, {@code block}, {@code put}, {@code entities}, {@code save}, {@code quit}.
 * Coordinates may be relative to the player ({@code ~}, {@code ~2}).
 */
public final class Console {
    private final Game game;

    /**
     * Console does nothing on its own and keeps no other state, so several consoles may share one
     * game.
     */
    public Console(Game game) {
        this.game = game;
    }

    public Game game() {
        return game;
    }

    /** Starts the game in the folder given as the first argument (else {@code run/}) and plays the lines of stdin. */
    public static void main(String[] args) throws IOException {
        // With no argument the game folder is run. The empty line runs no action, but execute
        // still delivers pending messages and prints the game's output, so start-up messages
        // appear before the first prompt line is read.
        Console console = new Console(Game.start(Path.of(args.length > 0 ? args[0] : "run")));
        console.execute("");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // Reading ends at end of input or as soon as the game reports it has stopped, whichever
        // comes first.
        for (String line; !console.game.stopped() && (line = in.readLine()) != null; ) {
            console.execute(line);
        }
        // This saves and quits when input simply runs out. If a quit line already stopped the
        // game, run ignores this line, so it adds no action.
        console.execute("quit");
    }

    /** Runs one console line and prints (and returns) what it printed, with the messages that arrived meanwhile. */
    public String execute(String line) {
        // Each line's output is collected in the game and flushed at the end, so what is printed
        // and returned holds the line's own messages, any error, and anything delivered during it.
        try {
            run(line.trim());
            // Messages sent during the action are delivered to the client only after the whole
            // action, so their output joins this line's report. When the action throws, this step
            // is skipped and pending messages wait for the next line.
            Loopback.deliverToClient();
        } catch (IllegalArgumentException | IllegalStateException | IndexOutOfBoundsException | CommandSyntaxException e) {
            // Bad input ends here: a parse failure (NumberFormatException is an
            // IllegalArgumentException), a missing argument (array index past the end) or a
            // rejected id. Only the message is shown and the loop goes on with the next line.
            game.print("error: " + e.getMessage());
        } catch (RuntimeException e) {
            // Any other runtime failure also prints its stack trace, but the console keeps
            // running.
            e.printStackTrace();
            game.print("error: " + e);
        }
        // The text is returned as well as printed, so code that drives a Console directly can
        // inspect each line's result.
        String printed = String.join("\n", game.takeOutput());
        if (!printed.isEmpty()) {
            System.out.println(printed);
        }
        return printed;
    }

    private void run(String line) throws CommandSyntaxException {
        // Blank lines and lines starting with # are skipped, and once the game has stopped every
        // line is ignored.
        if (line.isEmpty() || line.startsWith("#") || game.stopped()) {
            return;
        }
        // A leading slash hands the rest of the line, unsplit, to the game's command handler.
        if (line.startsWith("/")) {
            game.command(line.substring(1));
            return;
        }
        // Splitting on runs of whitespace puts the action word in a[0]. Arguments are read by
        // fixed index, so a missing one throws an index exception that execute reports as an
        // error.
        String[] a = line.split("\\s+");
        switch (a[0]) {
            case "tick" -> {
                // With no count a single tick runs. The report shows both the world's time and its
                // day time afterwards.
                game.tick(a.length > 1 ? Integer.parseInt(a[1]) : 1);
                game.print("Time " + game.world.method_8510() + ", day time " + game.world.method_8532());
            }
            case "give" -> give(id(a[1]), a.length > 2 ? Integer.parseInt(a[2]) : 1);
            case "setblock" -> {
                class_2338 pos = pos(a, 1);
                class_2680 state = state(a[4]);
                // The world returns false when the block already had that state, which is reported
                // as no change.
                game.print(game.world.method_8652(pos, state, 3) ? "Set " + at(pos) + " to " + state : "Nothing changed");
            }
            // The two corners take words 1–3 and 4–6, and the block state is word 7.
            case "fill" -> fill(pos(a, 1), pos(a, 4), state(a[7]));
            case "summon" -> summon(a);
            case "tp" -> {
                // Each coordinate may be relative (~, ~n) to the player's current position. Yaw
                // and pitch are passed back unchanged, so the view direction is kept.
                game.player.method_5808(coord(a[1], game.player.method_23317()), coord(a[2], game.player.method_23318()),
                        coord(a[3], game.player.method_23321()), game.player.method_36454(), game.player.method_36455());
                game.updateChunks();
                // Clearing the client's crosshair target drops any block or entity aimed at before
                // the move, so use and attack cannot act on it from the new place.
                game.client.field_1765 = null;
                game.mirror();
                game.print("Teleported to " + game.player.method_19538());
            }
            case "time" -> {
                game.world.method_29199(Long.parseLong(a[1]));
                game.print("Day time set to " + a[1]);
            }
            case "gamemode" -> {
                // choice throws on any word other than the two given, so a typo changes nothing.
                // Here true means creative.
                game.player.setGameMode(choice(a[1], "creative", "survival"), false);
                game.print("Game mode: " + a[1]);
            }
            case "op" -> {
                // on sets level 4 for Game.PROFILE and off sets level 0.
                game.server.method_3760().setOperator(Game.PROFILE, choice(a[1], "on", "off") ? 4 : 0);
                game.print("Operator: " + a[1]);
            }
            case "hold" -> {
                game.player.method_31548().setSelectedSlot(Integer.parseInt(a[1]));
                // The report reads the main-hand stack after the slot changes.
                game.print("Holding slot " + a[1] + ": " + stack(game.player.method_6047()));
            }
            case "sneak" -> {
                // Only on and off are accepted. The mirror call that follows is the same one look
                // and tp make after changing the player.
                game.player.method_5660(choice(a[1], "on", "off"));
                game.mirror();
                game.print("Sneaking: " + a[1]);
            }
            case "look" -> look(a);
            case "use" -> use();
            case "attack" -> attack();
            case "break" -> breakBlock(pos(a, 1));
            case "key" -> key(a[1]);
            case "screen" -> {
                game.frame.draw();
                game.print(game.frame.screenReport());
            }
            case "hud" -> {
                game.frame.draw();
                game.print(game.frame.hudReport());
            }
            // click and type take the rest of the raw line rather than split words, so labels and
            // typed text keep their inner spaces. type does not trim, so only the single space
            // after the action word is dropped.
            case "click" -> click(line.substring(line.indexOf(' ') + 1).trim());
            case "type" -> type(line.substring(line.indexOf(' ') + 1));
            case "scroll" -> {
                class_437 screen = screen();
                // The scroll goes to the middle of the screen, with the horizontal amount 0 and
                // the vertical amount taken from the argument.
                boolean taken = screen.method_25401(screen.field_22789 / 2.0, screen.field_22790 / 2.0, 0, Double.parseDouble(a[1]));
                game.print(taken ? "Scrolled " + a[1] : "The screen did not scroll");
            }
            case "close" -> {
                class_437 screen = screen();
                screen.method_25419();
                // The title is read from the screen object after it closed, so the name can still
                // be printed.
                game.print("Closed " + screen.method_25440().getString());
            }
            case "inv" -> inventory();
            case "block" -> block(pos(a, 1));
            case "put" -> put(pos(a, 1));
            case "entities" -> entities();
            case "save" -> {
                game.save();
                game.print("Saved the world");
            }
            case "quit" -> {
                game.quit();
                game.print("Saved and quit");
            }
            default -> game.print("Unknown action: " + a[0]);
        }
    }

    // ---- world ----

    private void give(class_2960 id, int count) {
        // A registry miss and the air item are both treated as unknown ids.
        class_1792 item = class_7923.field_41178.get(id);
        if (item == null || item == class_1802.field_8162) {
            throw new IllegalArgumentException("Unknown item " + id);
        }
        // The count is split into stacks of at most the item's maximum. For example, 100 of an
        // item that stacks to 64 becomes 64, then 36. A count of 0 or below gives no stacks but
        // still prints the message.
        for (int left = count; left > 0; ) {
            class_1799 stack = new class_1799(item, Math.min(left, item.method_7882()));
            // The size is subtracted before insertion because inserting can shrink the stack.
            // Whatever part does not fit is then dropped at the player.
            left -= stack.method_7947();
            if (!game.player.method_31548().method_7394(stack)) {
                game.player.method_7328(stack, false);
            }
        }
        game.print("Gave " + count + " " + id);
    }

    private void fill(class_2338 from, class_2338 to, class_2680 state) {
        // The two corners are sorted per axis, so they may be given in either order.
        class_2338 min = new class_2338(Math.min(from.method_10263(), to.method_10263()),
                Math.min(from.method_10264(), to.method_10264()), Math.min(from.method_10260(), to.method_10260()));
        class_2338 max = new class_2338(Math.max(from.method_10263(), to.method_10263()),
                Math.max(from.method_10264(), to.method_10264()), Math.max(from.method_10260(), to.method_10260()));
        // The volume is computed in long so huge areas cannot overflow int. For example, 0 0 0 to
        // 31 31 31 gives 32·32·32 = 32768, the most allowed.
        long volume = (long) (max.method_10263() - min.method_10263() + 1) * (max.method_10264() - min.method_10264() + 1)
                * (max.method_10260() - min.method_10260() + 1);
        // The limit is checked before any block is touched, so an oversize fill changes nothing.
        if (volume > 32768) {
            throw new IllegalArgumentException("Too many blocks in the area (" + volume + ", at most 32768)");
        }
        int changed = 0;
        for (int x = min.method_10263(); x <= max.method_10263(); x++) {
            for (int y = min.method_10264(); y <= max.method_10264(); y++) {
                for (int z = min.method_10260(); z <= max.method_10260(); z++) {
                    // Only blocks whose state actually changed are counted.
                    changed += game.world.method_8652(new class_2338(x, y, z), state, 3) ? 1 : 0;
                }
            }
        }
        game.print("Filled " + changed + " blocks with " + state);
    }

    private void summon(String[] a) {
        class_1299<?> type = class_7923.field_41177.get(id(a[1]));
        // Both an unknown id and a type that cannot be created here end in the same error.
        class_1297 entity = type == null ? null : type.method_5883(game.world, class_3730.field_16459);
        if (entity == null) {
            throw new IllegalArgumentException("Cannot summon " + a[1]);
        }
        // The entity is placed with rotation zero before the extra words and initialization, so
        // both see the final position.
        entity.method_5808(coord(a[2], game.player.method_23317()), coord(a[3], game.player.method_23318()),
                coord(a[4], game.player.method_23321()), 0f, 0f);
        // Words after the three coordinates: baby applies to any entity of class_1296, and for
        // villagers any other word is read as a profession id at level 1. Anything else is
        // rejected, which also aborts the summon.
        List<String> extra = Arrays.asList(a).subList(5, a.length);
        for (String word : extra) {
            if (word.equals("baby") && entity instanceof class_1296 passive) {
                // A negative breeding age makes the entity a baby.
                passive.method_5614(-24000);
            } else if (entity instanceof class_1646 villager) {
                WorldSave.setProfession(villager, id(word), 1);
            } else {
                throw new IllegalArgumentException("Unexpected '" + word + "' for " + a[1]);
            }
        }
        if (entity instanceof class_1308 mob) {
            // Mobs are initialized with the local difficulty at the spawn block, just before the
            // entity is added to the world.
            mob.method_5943(game.world, game.world.method_8404(entity.method_24515()), class_3730.field_16459, null);
        }
        game.world.method_8649(entity);
        game.print("Summoned " + describe(entity));
    }

    private void breakBlock(class_2338 pos) {
        class_2680 state = game.world.method_8320(pos);
        class_2586 blockEntity = game.world.method_8321(pos);
        // Air is reported rather than broken.
        if (state.method_26215()) {
            game.print("Nothing to break at " + at(pos));
        } else if (!PlayerBlockBreakEvents.BEFORE.invoker().beforeBlockBreak(game.world, game.player, pos, state, blockEntity)) {
            game.print("Breaking " + state + " at " + at(pos) + " was cancelled");
        } else {
            // The block drops items only when the player is not in creative mode, and the player
            // is passed as the breaking entity.
            game.world.method_8651(pos, !game.player.method_56992(), game.player);
            game.print("Broke " + state + " at " + at(pos));
        }
    }

    // ---- the crosshair and the hands ----

    /**
     * {@code look <x> <y> <z>}: the crosshair on the block's side facing the player. {@code look entity <n>} (or
     * {@code look <kind> <n>}, checking the kind): the crosshair on the n-th entity of {@code entities}.
     */
    private void look(String[] a) {
        if (a.length == 3) {
            // Three words select the entity form. The number is 1-based into nearby(), the same
            // list entities prints, so 0 or a number past the end throws an index error.
            class_1309 entity = nearby().get(Integer.parseInt(a[2]) - 1);
            // id() fills in the default namespace, so villager matches minecraft:villager. The
            // word entity skips the check.
            if (!a[1].equals("entity") && !kind(entity).equals(id(a[1]).toString())) {
                throw new IllegalArgumentException("Entity " + a[2] + " is " + kind(entity) + ", not " + a[1]);
            }
            class_238 box = entity.method_5829();
            // The eyes aim at the centre of the entity's bounding box, and the crosshair target is
            // set directly, with no ray cast.
            aim(new class_243((box.field_1323 + box.field_1320) / 2, (box.field_1322 + box.field_1325) / 2,
                    (box.field_1321 + box.field_1324) / 2));
            game.client.field_1765 = new class_3966(entity);
            game.print("Looking at " + describe(entity));
            return;
        }
        class_2338 pos = pos(a, 1);
        class_243 eye = game.player.method_33571();
        class_243 center = pos.method_46558();
        class_2350 side = class_2350.field_11036;
        double best = Double.NEGATIVE_INFINITY;
        // The face chosen is the one whose outward normal has the largest dot product with the
        // vector from the block centre to the eye. For example, an eye 3 above and 1 south of the
        // centre gives UP 3 and SOUTH 1, so the top face wins. The first direction always replaces
        // the -∞ start.
        for (class_2350 direction : class_2350.values()) {
            double toward = (eye.field_1352 - center.field_1352) * direction.method_10148()
                    + (eye.field_1351 - center.field_1351) * direction.method_10164()
                    + (eye.field_1350 - center.field_1350) * direction.method_10165();
            if (toward > best) {
                best = toward;
                side = direction;
            }
        }
        // The hit point is the centre of the chosen face, half a block out from the block centre.
        class_243 hit = new class_243(center.field_1352 + side.method_10148() * 0.5, center.field_1351 + side.method_10164() * 0.5,
                center.field_1350 + side.method_10165() * 0.5);
        aim(hit);
        game.client.field_1765 = new class_3965(hit, side, pos, false);
        game.print("Looking at " + game.world.method_8320(pos) + " at " + at(pos) + " (" + side + " side)");
    }

    /** Turns the player's eyes toward {@code target}. */
    private void aim(class_243 target) {
        class_243 eye = game.player.method_33571();
        double dx = target.field_1352 - eye.field_1352;
        double dy = target.field_1351 - eye.field_1351;
        double dz = target.field_1350 - eye.field_1350;
        // Yaw is taken from atan2 minus 90°. A target straight along +z gives atan2(1,0) = 90°, so
        // yaw 0, and a target along +x gives -90°.
        game.player.method_36456((float) Math.toDegrees(Math.atan2(dz, dx)) - 90f);
        // Pitch is the negated elevation, so looking up is negative. A target 1 up and 1 across
        // gives -45°.
        game.player.method_36457((float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz))));
        game.mirror();
    }

    private void use() {
        // Use goes through the key binding, which the client would not apply while a screen is
        // open, so this is refused.
        if (game.client.field_1755 != null) {
            throw new IllegalStateException("A screen is open: close it first");
        }
        // The held stack is described before use because using can consume or change it.
        String held = stack(game.player.method_6047());
        // The binding is pressed, then one client tick reads it. Delivery and a frame draw follow,
        // so replies and any screen it opens are in place before the report.
        game.client.field_1690.field_1904.press();
        game.clientTick();
        Loopback.deliverToClient();
        game.frame.draw();
        game.print("Used " + held);
    }

    private void attack() {
        // Only a living entity under the crosshair can be hit, as set by look entity; a block
        // target reports nothing to attack.
        if (!(game.client.field_1765 instanceof class_3966 hit) || !(hit.method_17782() instanceof class_1309 target)) {
            game.print("Nothing to attack");
            return;
        }
        // Damage is the player's attribute value plus each held-item modifier of that same
        // attribute with operation field_6328. Other operations are ignored. For example, base 1
        // with a +6 modifier gives 7.
        double damage = game.player.method_5996(class_5134.field_23721).method_6194();
        class_9285 modifiers = game.player.method_6047().method_58694(class_9334.field_49636);
        if (modifiers != null) {
            for (class_9285.class_9287 entry : modifiers.comp_2393()) {
                if (entry.comp_2395().comp_349() == class_5134.field_23721.comp_349()
                        && entry.comp_2396().comp_2450() == class_1322.class_1323.field_6328) {
                    damage += entry.comp_2396().comp_2449();
                }
            }
        }
        // Damage is applied on the server world with a damage source named player and the player
        // as its cause.
        target.method_64397(game.world, new class_1282("player", game.player), (float) damage);
        game.print("Hit " + describe(target) + (target.method_5805() ? "" : " (killed)"));
    }

    /** Presses a key by its GLFW name (e.g. G, ESCAPE, PAGE_UP), then runs a client tick so bindings are read. */
    private void key(String name) {
        // The name is upper-cased, so g and G both find GLFW_KEY_G.
        int code = glfwKey(name.toUpperCase(Locale.ROOT));
        // The key event goes to the keyboard handler with the window handle, key code, scancode 0,
        // action 1 (GLFW's press) and no modifiers.
        game.client.field_1774.method_1466(game.client.method_22683().method_4490(), code, 0, 1, 0);
        game.clientTick();
        Loopback.deliverToClient();
        game.frame.draw();
        game.print("Pressed " + name);
    }

    /** The value of {@code GLFW.GLFW_KEY_<name>}, read from the class file (loading GLFW needs its native library). */
    private static int glfwKey(String name) {
        // A one-element array lets the anonymous visitor store the constant it finds. -1 means the
        // key was not found.
        int[] code = {-1};
        try (InputStream in = Console.class.getClassLoader().getResourceAsStream("org/lwjgl/glfw/GLFW.class")) {
            // Only field declarations are visited and method code is skipped. A field counts only
            // when its name matches and its constant value is an Integer.
            new ClassReader(in).accept(new ClassVisitor(Opcodes.ASM9) {
                @Override
                public FieldVisitor visitField(int access, String field, String descriptor, String signature, Object value) {
                    if (field.equals("GLFW_KEY_" + name) && value instanceof Integer constant) {
                        code[0] = constant;
                    }
                    return null;
                }
            }, ClassReader.SKIP_CODE);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read GLFW's key names", e);
        }
        if (code[0] < 0) {
            throw new IllegalArgumentException("Unknown key " + name);
        }
        return code[0];
    }

    // ---- screens ----

    private class_437 screen() {
        if (game.client.field_1755 == null) {
            throw new IllegalStateException("No screen is open");
        }
        return game.client.field_1755;
    }

    /** Clicks the centre of the widget whose label is {@code label}, or else the first that starts with it. */
    private void click(String label) {
        class_437 screen = screen();
        List<class_339> widgets = new ArrayList<>();
        for (class_364 child : screen.method_25396()) {
            // Only visible widgets of class_339 are candidates, taken in the screen's child order.
            if (child instanceof class_339 widget && widget.field_22764) {
                widgets.add(widget);
            }
        }
        // "<label> #n" picks the n-th of several widgets with one label, e.g. a row of "+" buttons.
        String[] parts = label.split(" #(?=\\d+$)");
        // The split happens only at " #" followed by digits at the very end. So "+ #2" gives name
        // + with one skipped, while a label like "Item #x" stays whole.
        String name = parts[0];
        long skip = parts.length > 1 ? Integer.parseInt(parts[1]) - 1 : 0;
        // Exact label matches are tried first, then labels that start with the name, and #n
        // applies to each list in turn. If fewer than n exact matches exist, the prefix matches
        // are used.
        class_339 widget = widgets.stream().filter(w -> w.method_25369().getString().equals(name)).skip(skip).findFirst()
                .orElseGet(() -> widgets.stream().filter(w -> w.method_25369().getString().startsWith(name)).skip(skip)
                        .findFirst().orElseThrow(() -> new IllegalArgumentException("No widget labelled '" + label + "'")));
        // The mouse goes to the widget's centre using integer halves. The position is stored in
        // the frame so later draws see the same pointer.
        game.frame.mouseX = widget.method_46426() + widget.method_25368() / 2;
        game.frame.mouseY = widget.method_46427() + widget.method_25364() / 2;
        // The press is sent with button 0. The screen's return value tells whether any widget took
        // the click.
        boolean taken = screen.method_25402(game.frame.mouseX, game.frame.mouseY, 0);
        Loopback.deliverToClient();
        game.frame.draw();
        game.print((taken ? "Clicked [" : "Nothing happened on [") + widget.method_25369().getString() + "]");
    }

    /** Types into the focused text field (focusing the screen's first one if none is). */
    private void type(String text) {
        class_437 screen = screen();
        // Focus moves to the first text field only when the focused element is not one already, so
        // a chosen field keeps focus.
        if (!(screen.method_25399() instanceof class_342)) {
            screen.method_25396().stream().filter(c -> c instanceof class_342).findFirst().ifPresent(screen::method_25395);
        }
        for (char c : text.toCharArray()) {
            // Each character is sent as a separate typed event with no modifiers. Keys such as
            // backspace are not typed this way.
            screen.method_25400(c, 0);
        }
        game.print(screen.method_25399() instanceof class_342 field ? "Text: '" + field.method_1882() + "'" : "No text field");
    }

    // ---- reports ----

    private void inventory() {
        class_1661 inventory = game.player.method_31548();
        game.print("Selected slot " + inventory.getSelectedSlot() + " (" + (game.player.method_56992() ? "creative" : "survival") + ")");
        // Empty slots are left out and the rest are listed by their inventory index.
        for (int slot = 0; slot < inventory.method_5439(); slot++) {
            if (!inventory.method_5438(slot).method_7960()) {
                game.print("  " + slot + ": " + stack(inventory.method_5438(slot)));
            }
        }
        game.print("  offhand: " + stack(game.player.method_6079()) + "; worn: " + gear(game.player));
    }

    /** Opens the container at the block and shift-clicks the held stack into it, as far as it fits. */
    private void put(class_2338 pos) {
        // Any block entity that is also an inventory is accepted.
        if (!(game.world.method_8321(pos) instanceof class_1263 container)) {
            throw new IllegalArgumentException("No container at " + at(pos));
        }
        class_1799 held = game.player.method_6047();
        String what = stack(held);
        int before = held.method_7947();
        // Slots are filled in order until the held stack runs out. An empty slot takes all that is
        // left, split off the held stack.
        for (int slot = 0; slot < container.method_5439() && !held.method_7960(); slot++) {
            class_1799 there = container.method_5438(slot);
            if (there.method_7960()) {
                container.method_5447(slot, held.method_7971(held.method_7947()));
            } else if (class_1799.method_31577(there, held)) {
                // A matching stack is topped up to its own maximum. For example, 60 of 64 with 10
                // held moves 4, leaving 6 in hand for later slots.
                int moved = Math.min(held.method_7947(), there.method_7914() - there.method_7947());
                there.method_7933(moved);
                held.method_7934(moved);
            }
        }
        // The container is marked changed so the moved items are kept.
        container.method_5431();
        // The count put is the held count before minus after, so 0 means nothing fit.
        game.print("Put " + (before - held.method_7947()) + " of " + what + " into " + at(pos));
    }

    private void block(class_2338 pos) {
        // Chunk coordinates are the block x and z shifted right by 4, so x = -1 lies in chunk -1,
        // not 0.
        game.print(at(pos) + ": " + game.world.method_8320(pos) + (game.world.method_8393(pos.method_10263() >> 4,
                pos.method_10260() >> 4) ? "" : " (chunk not loaded)"));
        if (game.world.method_8321(pos) instanceof class_1263 container) {
            game.print("  contents: " + contents(container));
        }
    }

    /** Each villager and mob near the player, numbered as {@code look entity <n>} counts them. */
    private void entities() {
        // The numbers printed are 1-based and match what look entity expects.
        List<class_1309> nearby = nearby();
        for (int i = 0; i < nearby.size(); i++) {
            class_1309 entity = nearby.get(i);
            StringBuilder line = new StringBuilder((i + 1) + ". " + describe(entity));
            if (entity instanceof class_1646 villager) {
                line.append(", inventory ").append(contents(villager.method_35199()));
            }
            game.print(line.append(", worn ").append(gear(entity)).toString());
        }
        if (nearby.isEmpty()) {
            game.print("No villagers or mobs nearby");
        }
    }

    private List<class_1309> nearby() {
        class_243 at = game.player.method_19538();
        // The search covers a cube 128 blocks each way around the player and leaves out players.
        // look queries again, so a number stays valid only while the list and its order are
        // unchanged.
        return game.world.method_8390(class_1309.class, new class_238(at.field_1352 - 128, at.field_1351 - 128,
                at.field_1350 - 128, at.field_1352 + 128, at.field_1351 + 128, at.field_1350 + 128), e -> !(e instanceof class_1657));
    }

    private static String describe(class_1297 entity) {
        StringBuilder text = new StringBuilder(kind(entity)).append(String.format(Locale.ROOT, " at %.1f %.1f %.1f",
                entity.method_23317(), entity.method_23318(), entity.method_23321()));
        if (entity instanceof class_1646 villager) {
            // The profession is printed as the path of its registry key. An unregistered
            // profession entry throws here.
            text.append(", profession ").append(villager.method_7231().comp_3521().method_40230().orElseThrow().method_29177()
                    .method_12832());
        }
        if (entity instanceof class_1309 living) {
            // Baby and asleep are added only when true. Health is printed as current over maximum.
            text.append(living.method_6109() ? ", baby" : "").append(living.method_6113() ? ", asleep" : "")
                    .append(", health ").append(living.method_6032()).append('/').append(living.method_6063());
        }
        return text.toString();
    }

    private static String kind(class_1297 entity) {
        return String.valueOf(class_7923.field_41177.method_10221(entity.method_5864()));
    }

    private static String gear(class_1309 living) {
        List<String> worn = new ArrayList<>();
        // The names line up by index with the four armour slots below.
        String[] names = {"head", "chest", "legs", "feet"};
        List<class_1304> slots = List.of(class_1304.field_6169, class_1304.field_6174, class_1304.field_6172, class_1304.field_6166);
        for (int i = 0; i < slots.size(); i++) {
            if (!living.method_6118(slots.get(i)).method_7960()) {
                worn.add(names[i] + " " + stack(living.method_6118(slots.get(i))));
            }
        }
        // The main hand is listed only for non-players, since the player's hand is shown by hold
        // and inv.
        if (!(living instanceof class_1657) && !living.method_6047().method_7960()) {
            worn.add("hand " + stack(living.method_6047()));
        }
        return worn.isEmpty() ? "nothing" : String.join(", ", worn);
    }

    private static String contents(class_1263 inventory) {
        List<String> stacks = new ArrayList<>();
        for (int slot = 0; slot < inventory.method_5439(); slot++) {
            if (!inventory.method_5438(slot).method_7960()) {
                stacks.add(stack(inventory.method_5438(slot)));
            }
        }
        return stacks.isEmpty() ? "empty" : "[" + String.join(", ", stacks) + "]";
    }

    private static String stack(class_1799 stack) {
        // The format is count followed by item, with nothing for an empty stack.
        return stack.method_7960() ? "nothing" : stack.method_7947() + " " + stack.method_7909();
    }

    // ---- arguments ----

    private static boolean choice(String word, String yes, String no) {
        // Matching is exact and case-sensitive.
        if (!word.equals(yes) && !word.equals(no)) {
            throw new IllegalArgumentException("Expected " + yes + " or " + no + ", not " + word);
        }
        return word.equals(yes);
    }

    private static class_2960 id(String text) {
        // Parsing returns null for invalid text, which becomes an argument error. A missing
        // namespace defaults to minecraft.
        class_2960 id = class_2960.method_12829(text);
        if (id == null) {
            throw new IllegalArgumentException("Not an id: " + text);
        }
        return id;
    }

    private static class_2680 state(String text) throws CommandSyntaxException {
        // The text is parsed as a block state with properties against the block registry, with the
        // false flag turning off block-entity data. Errors surface as CommandSyntaxException.
        return class_2259.method_41957(class_7923.field_41175, text, false).comp_622();
    }

    /** A coordinate: a number, or {@code ~}/{@code ~n} relative to {@code base}. */
    private static double coord(String text, double base) {
        // ~ alone gives base, ~2 gives base + 2, and any other text is an absolute number.
        return text.startsWith("~") ? base + (text.length() > 1 ? Double.parseDouble(text.substring(1)) : 0)
                : Double.parseDouble(text);
    }

    private class_2338 pos(String[] a, int from) {
        // x and z are relative to the player's block coordinates and y to the floored feet height,
        // and all three are floored. For example, with feet at y 64.7, ~-1 gives 63.
        return new class_2338((int) Math.floor(coord(a[from], game.player.method_31477())),
                (int) Math.floor(coord(a[from + 1], Math.floor(game.player.method_23318()))),
                (int) Math.floor(coord(a[from + 2], game.player.method_31479())));
    }

    private static String at(class_2338 pos) {
        return pos.method_10263() + " " + pos.method_10264() + " " + pos.method_10260();
    }
}
