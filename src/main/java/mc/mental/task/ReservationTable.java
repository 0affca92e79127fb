package mc.mental.task;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Claims on things currently being worked, so two agents never pick the same thing
 * simultaneously.
 *
 * <p>Entries expire: an abandoned claim frees itself once its time runs out.
 *
 * <p>Keys are opaque strings. {@link #tryReserve} is check-and-claim in one call, so callers
 * cannot forget the check.
 */
public final class ReservationTable {

    /** One claim. */
    public record Reservation(String key, UUID owner, long expiresAt) {
    }

    private final Map<String, Reservation> byKey = new HashMap<>();
    /** Reverse index for {@link #releaseAll}. */
    private final Map<UUID, Set<String>> byOwner = new HashMap<>();

    /**
     * Claims {@code key} for {@code owner} until {@code now + ttlTicks}. Succeeds when the key is
     * free, already owned by the same agent (refresh), or held by an expired claim. Returns
     * whether the claim now belongs to {@code owner}.
     */
    public boolean tryReserve(String key, UUID owner, long now, long ttlTicks) {
        Reservation existing = byKey.get(key);
        // A live claim by another owner blocks. A claim is live while expiresAt > now: reserved at
        // 100 for 20 ticks, it is live through 119 and free at 120.
        if (existing != null && !existing.owner().equals(owner) && existing.expiresAt() > now) {
            return false;
        }
        // Taking over an expired claim drops the key from the old owner's set, so that owner's
        // releaseAll cannot delete the new claim.
        if (existing != null && !existing.owner().equals(owner)) {
            removeFromOwner(existing);
        }
        // A refresh by the same owner sets a new expiry from now, which may be earlier than the
        // old one.
        byKey.put(key, new Reservation(key, owner, now + ttlTicks));
        byOwner.computeIfAbsent(owner, u -> new HashSet<>()).add(key);
        return true;
    }

    /** True when a live claim by someone other than {@code owner} holds {@code key}. */
    public boolean isReservedByOther(String key, UUID owner, long now) {
        Reservation existing = byKey.get(key);
        return existing != null
                && !existing.owner().equals(owner)
                && existing.expiresAt() > now;
    }

    /** True when any live claim holds {@code key}. */
    public boolean isReserved(String key, long now) {
        Reservation existing = byKey.get(key);
        return existing != null && existing.expiresAt() > now;
    }

    /** Releases {@code key} when {@code owner} holds it; other owners' claims are untouched. */
    public void release(String key, UUID owner) {
        Reservation existing = byKey.get(key);
        if (existing != null && existing.owner().equals(owner)) {
            byKey.remove(key);
            removeFromOwner(existing);
        }
    }

    /** Releases everything {@code owner} holds. */
    public void releaseAll(UUID owner) {
        // Releases live and expired claims alike. Keys another owner has since taken over were
        // already removed from this set.
        Set<String> keys = byOwner.remove(owner);
        if (keys != null) {
            keys.forEach(byKey::remove);
        }
    }

    /** Drops expired claims and returns how many were purged. */
    public int purgeExpired(long now) {
        // Expired claims are collected first and removed afterwards, since removing from byKey
        // while iterating its values would throw ConcurrentModificationException.
        List<Reservation> expired = new ArrayList<>();
        for (Reservation reservation : byKey.values()) {
            if (reservation.expiresAt() <= now) {
                expired.add(reservation);
            }
        }
        for (Reservation reservation : expired) {
            byKey.remove(reservation.key());
            removeFromOwner(reservation);
        }
        return expired.size();
    }

    /** How many live claims have keys starting with {@code prefix}. */
    public int countWithPrefix(String prefix, long now) {
        int count = 0;
        for (Reservation reservation : byKey.values()) {
            if (reservation.key().startsWith(prefix) && reservation.expiresAt() > now) {
                count++;
            }
        }
        return count;
    }

    /** Read-only view of every claim, live or expired. */
    public Collection<Reservation> all() {
        // The view follows later changes to byKey.
        return Collections.unmodifiableCollection(byKey.values());
    }

    /** Read-only view of the keys held by {@code owner}. */
    public Set<String> keysOf(UUID owner) {
        // The view tracks only the set held now. Once the owner's last key goes, that set is
        // dropped and a later claim gets a new one.
        return Collections.unmodifiableSet(byOwner.getOrDefault(owner, Set.of()));
    }

    private void removeFromOwner(Reservation reservation) {
        Set<String> keys = byOwner.get(reservation.owner());
        if (keys != null) {
            keys.remove(reservation.key());
            if (keys.isEmpty()) {
                byOwner.remove(reservation.owner());
            }
        }
    }
}
