/*
 * Checks how Trees gathers a tree's logs and searches a zone for trunks, against a real world from
 * a MinecraftServer in a temporary directory. treeLogs must return exactly the logs still
 * standing, with the base last, and nothing once the base is gone. findTrunk must carry its
 * progress across calls through a shared ZoneScan, and skip bottom logs that its predicate
 * rejects. Each test gets a new world from setUp.
 */
package mc.mental.logging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_3341;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TreesTest {
    /** 16 x 16 columns: more than one {@link Trees#COLUMNS_PER_CALL} slice. */
    private static final class_3341 ZONE = new class_3341(0, 64, 0, 15, 72, 15);
    /**
     * Foot of the bent tree in the felling test and of the straight trunk in the base-removal
     * test.
     */
    private static final class_2338 BASE = new class_2338(5, 64, 5);

    private class_3218 world;

    @BeforeEach
    void setUp(@TempDir Path dir) {
        world = new MinecraftServer(dir).method_30002();
        // Chunk 0, 0 is marked loaded before any block is placed, because ZONE lies entirely
        // inside it.
        world.setChunkLoaded(0, 0, true);
    }

    @Test
    void fellingInListOrderKeepsEveryLogConnectedAndTakesTheBaseLast() {
        // Three logs straight up, then steps sideways and diagonally up, so the set forms one
        // chain that reaches the base only through its lower logs.
        Set<class_2338> standing = new HashSet<>(List.of(BASE, BASE.method_10069(0, 1, 0), BASE.method_10069(0, 2, 0),
                BASE.method_10069(1, 2, 0), BASE.method_10069(2, 3, 0), BASE.method_10069(3, 3, 1)));
        standing.forEach(pos -> world.method_8501(pos, class_2246.field_10431.method_9564()));
        // Each round takes out only the first log listed and then queries again, so the listed set
        // must always match what stands, and removing a first-listed log must never cut the
        // remaining logs off from the base.
        while (!standing.isEmpty()) {
            List<class_2338> logs = Trees.treeLogs(world, BASE, ZONE);
            assertEquals(standing, Set.copyOf(logs));
            assertEquals(BASE, logs.getLast());
            world.method_8501(logs.getFirst(), class_2246.field_10124.method_9564());
            standing.remove(logs.getFirst());
        }
        // The base goes last, so once it is cleared no logs are left to report.
        assertTrue(Trees.treeLogs(world, BASE, ZONE).isEmpty());
    }

    @Test
    void noLogsOnceTheBaseIsGoneEvenIfLogsRemainAbove() {
        tree(BASE, 4);
        // Three logs stay above the cleared base, but the search starts from the base, so it
        // returns an empty list.
        world.method_8501(BASE, class_2246.field_10124.method_9564());
        assertTrue(Trees.treeLogs(world, BASE, ZONE).isEmpty());
    }

    @Test
    void findTrunkResumesWhereTheLastSliceEnded() {
        class_2338 late = new class_2338(4, 64, 6); // column 100, in the second slice
        tree(late, 4);
        Trees.ZoneScan scan = new Trees.ZoneScan();
        // The first call covers only the first slice and finds nothing, and scan keeps its
        // progress, so the second call resumes at the later column; a new ZoneScan would start
        // over.
        assertEquals(Optional.empty(), Trees.findTrunk(world, ZONE, scan, pos -> true));
        assertEquals(Optional.of(late), Trees.findTrunk(world, ZONE, scan, pos -> true));
    }

    @Test
    void findTrunkReturnsOnlyBottomLogsThatAreAllowed() {
        class_2338 first = new class_2338(1, 64, 0);
        class_2338 second = new class_2338(3, 64, 0);
        tree(first, 4);
        tree(second, 4);
        // A fresh ZoneScan for each call makes every search start at the beginning of the zone,
        // where first is found before second; rejecting first yields second, and rejecting both
        // yields nothing.
        assertEquals(Optional.of(first), Trees.findTrunk(world, ZONE, new Trees.ZoneScan(), pos -> true));
        assertEquals(Optional.of(second), Trees.findTrunk(world, ZONE, new Trees.ZoneScan(), pos -> !pos.equals(first)));
        assertEquals(Optional.empty(), Trees.findTrunk(world, ZONE, new Trees.ZoneScan(),
                pos -> !pos.equals(first) && !pos.equals(second)));
    }

    /** A straight trunk of {@code height} logs on grass. */
    private void tree(class_2338 base, int height) {
        // The grass block goes under the base, and the loop then stacks height logs from the base
        // upward.
        world.method_8501(base.method_10074(), class_2246.field_10219.method_9564());
        for (int y = 0; y < height; y++) {
            world.method_8501(base.method_10069(0, y, 0), class_2246.field_10431.method_9564());
        }
    }
}
