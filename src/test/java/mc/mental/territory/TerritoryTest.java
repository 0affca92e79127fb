/*
 * Checks the territory geometry. A TerritoryCircle contains the points on its rim, and two circles
 * overlap when the distance between their centres is at most the sum of their radii. A
 * SettlementTerritory acts as the union of its circles, and TerritoryIndex files each settlement
 * under the 16-block chunks its discs touch, answering point lookups and dropping stale chunks
 * when a shape is replaced or removed.
 */
package mc.mental.territory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class TerritoryTest {
    private static final UUID A = new UUID(0, 1);
    private static final UUID B = new UUID(0, 2);

    @Test
    void circleContainsItsRimAndNothingBeyond() {
        TerritoryCircle circle = new TerritoryCircle(0, 0, 10);
        // 6² + 8² = 100 = 10², a rim point; 7² + 8² = 113 lies outside.
        assertTrue(circle.contains(6, 8));
        assertFalse(circle.contains(7, 8));
    }

    @Test
    void circlesOverlapUpToTangencyInLongArithmetic() {
        TerritoryCircle circle = new TerritoryCircle(0, 0, 5);
        // Centres 10 apart equal the 5 + 5 reach, so tangent circles overlap, while 11 apart they
        // do not.
        assertTrue(circle.overlaps(new TerritoryCircle(10, 0, 5)));
        assertFalse(circle.overlaps(new TerritoryCircle(11, 0, 5)));
        // 60M apart: the squares only stay apart when computed in long.
        assertFalse(new TerritoryCircle(-30_000_000, 0, 1_000_000)
                .overlaps(new TerritoryCircle(30_000_000, 0, 1_000_000)));
    }

    @Test
    void territoryIsTheUnionOfItsCircles() {
        SettlementTerritory territory = new SettlementTerritory(List.of(
                new TerritoryCircle(0, 0, 10), new TerritoryCircle(100, 0, 10)));
        // x 105 lies in the second circle; x 50 is 40 from both centres.
        assertTrue(territory.contains(105, 0));
        assertFalse(territory.contains(50, 0));
        // From (100, 20) to (100, 0) is 20, within the combined reach of 15 + 10 = 25.
        assertTrue(territory.overlaps(SettlementTerritory.single(100, 20, 15)));
        // x 50 is 50 from each centre, beyond the combined reach of 30 + 10 = 40.
        assertFalse(territory.overlaps(SettlementTerritory.single(50, 0, 30)));
    }

    @Test
    void indexCoversOnlyChunksTheDiscTouches() {
        TerritoryIndex index = new TerritoryIndex();
        index.put(A, SettlementTerritory.single(0, 0, 20));
        // Chunks -2..1 on each axis, less the four corners the disc misses.
        assertEquals(12, index.indexedChunkCount());
        // Chunk (1, 1) begins at block (16, 16), about 22.6 from the centre, beyond radius 20.
        assertEquals(List.of(), index.settlementsTouchingChunk(1, 1));
        assertEquals(Optional.of(A), index.findAt(0, 0));
        // Same indexed chunk, outside the circle.
        assertEquals(Optional.empty(), index.findAt(15, 15));
    }

    @Test
    void indexSeparatesNeighboursAndForgetsReplacedShapes() {
        TerritoryIndex index = new TerritoryIndex();
        index.put(A, SettlementTerritory.single(0, 0, 20));
        index.put(B, SettlementTerritory.single(40, 0, 20));
        // Chunk x 1 spans blocks 16 to 31, which both discs reach; the expected list has A before
        // B, the order in which they were added.
        assertEquals(List.of(A, B), index.settlementsTouchingChunk(1, 0));
        // x 17 is 17 from A and 23 from B; x 25 is 25 from A and 15 from B.
        assertEquals(Optional.of(A), index.findAt(17, 0));
        assertEquals(Optional.of(B), index.findAt(25, 0));

        // Putting A again replaces its shape, so the chunks of its old disc drop it.
        index.put(A, SettlementTerritory.single(1000, 1000, 5));
        assertEquals(Optional.empty(), index.findAt(0, 0));
        assertEquals(Optional.of(A), index.findAt(1000, 1000));
        assertEquals(List.of(B), index.settlementsTouchingChunk(1, 0));
        // Two settlements still, because the second put replaced A rather than adding one.
        assertEquals(2, index.settlementCount());

        index.remove(B);
        assertEquals(Optional.empty(), index.findAt(25, 0));
        // Only A's new disc is left: radius 5 around (1000, 1000) spans blocks 995 to 1005, which
        // fit in chunk 62 (blocks 992 to 1007).
        assertEquals(1, index.indexedChunkCount());
    }
}
