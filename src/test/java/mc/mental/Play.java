package mc.mental;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Optional;

import mc.mental.settlement.Settlement;
import mc.mental.settlement.SettlementManager;

import net.minecraft.host.Console;
import net.minecraft.host.Game;

/**
 * Plays the stand-in game from its console as the job tests do. A test class extends this and starts its game with
 * {@link #launch}; test classes run one after another, so they take turns with the one console.
 */
public abstract class Play {
    /**
     * Shared by every test class and replaced by each launch, so a class must call launch before
     * run or any helper below uses it.
     */
    protected static Console console;

    /** Starts a game in {@code dir} with a console on it. */
    protected static Game launch(Path dir) {
        console = new Console(Game.start(dir));
        return console.game();
    }

    /** Plays the lines and returns what they printed, a line break after each. */
    protected static String run(String... lines) {
        StringBuilder out = new StringBuilder();
        // Lines run in order on the one console; no lines gives an empty string.
        for (String line : lines) {
            out.append(console.execute(line)).append('\n');
        }
        return out.toString();
    }

    /** Founds "Player's Settlement" by using a town hall charter on the {@code ground} block. */
    protected static void charter(String ground) {
        run("give village-master:town_hall_charter", "use", "look " + ground, "use");
    }

    /** Builds a 3x3x3 plank cube at 10..12 65..67 10..12 and selects it with the surveyor's rod. */
    protected static void selectCube() {
        // The two corners 10 65 10 and 12 67 12 select 3 x 3 x 3 = 27 blocks, the count a capture
        // of this cube reports; "close" shuts the screen that the second corner opens.
        run("fill 10 65 10 12 67 12 minecraft:oak_planks", "give village-master:surveyors_rod", "hold 0",
                "look 10 65 10", "use", "look 12 67 12", "use", "close");
    }

    protected static String block(int x, int y, int z) {
        return run("block " + x + " " + y + " " + z);
    }

    /** Closes the screen, if one is open. */
    protected static void close() {
        if (console.game().client().field_1755 != null) {
            run("close");
        }
    }

    protected static Optional<Settlement> settlement(String name) {
        // Looks only in the server of the latest launch; empty when no settlement there has the
        // name.
        return SettlementManager.get(console.game().server()).findByName(name);
    }

    /** Asserts that {@code out} shows every one of the parts. */
    protected static void has(String out, String... parts) {
        for (String part : parts) {
            // The message is a supplier, so the output is only joined into it when the part is
            // missing.
            assertTrue(out.contains(part), () -> part + " in " + out);
        }
    }
}
