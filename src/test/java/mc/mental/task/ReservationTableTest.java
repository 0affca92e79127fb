/*
 * Checks ReservationTable, where a string key is claimed by an owner UUID from now until now plus
 * the given duration. A live claim blocks other owners, a claim ends exactly at its expiry tick,
 * an owner's repeated claim moves the expiry on, release works only for the owner, and
 * purgeExpired drops dead claims.
 */
package mc.mental.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class ReservationTableTest {
    private static final UUID A = new UUID(0, 1);
    private static final UUID B = new UUID(0, 2);

    @Test
    void liveClaimBlocksOthersUntilItExpires() {
        ReservationTable table = new ReservationTable();
        assertTrue(table.tryReserve("tree", A, 0, 100));
        assertFalse(table.tryReserve("tree", B, 99, 100));
        assertTrue(table.isReservedByOther("tree", B, 99));
        assertFalse(table.isReservedByOther("tree", A, 99));
        // Expiry is exclusive: at now == expiresAt the claim is dead and can be taken over.
        assertTrue(table.tryReserve("tree", B, 100, 100));
        assertEquals(Set.of(), table.keysOf(A));
        assertEquals(Set.of("tree"), table.keysOf(B));
    }

    @Test
    void ownerRefreshExtendsTheClaim() {
        ReservationTable table = new ReservationTable();
        table.tryReserve("tree", A, 0, 10);
        // A's refresh at 5 moves the expiry from 10 to 15, so B is still blocked at 12.
        assertTrue(table.tryReserve("tree", A, 5, 10));
        assertFalse(table.tryReserve("tree", B, 12, 10));
    }

    @Test
    void releaseIsOwnersOnlyAndPurgeDropsExpired() {
        ReservationTable table = new ReservationTable();
        table.tryReserve("crop:1", A, 0, 10);
        table.tryReserve("crop:2", A, 0, 50);
        table.tryReserve("log:1", B, 0, 50);
        // A does not own log:1, so this release leaves B's claim in place.
        table.release("log:1", A);
        assertTrue(table.isReserved("log:1", 0));
        // At 20, crop:1, which ran out at 10, no longer counts, leaving only crop:2.
        assertEquals(1, table.countWithPrefix("crop:", 20));

        // Only crop:1 has run out by 20, so one claim is purged.
        assertEquals(1, table.purgeExpired(20));
        assertEquals(Set.of("crop:2"), table.keysOf(A));
        table.releaseAll(A);
        assertFalse(table.isReserved("crop:2", 20));
        assertTrue(table.isReserved("log:1", 20));
    }
}
