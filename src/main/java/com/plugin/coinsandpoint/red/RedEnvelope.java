/*
 * Holds one envelope's fixed sender, amount and timing data, plus its changing balance, open slot
 * count and set of claimants. The short constructor starts a fresh envelope with nothing claimed,
 * and the long one rebuilds saved state. Callers check expiry, sender, targets and prior claims
 * with the query methods before calling claim, which guards only the amount and slot counts.
 */
package com.plugin.coinsandpoint.red;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/** Server-owned envelope state. Claimed players are stored separately from the remaining free slots. */
public final class RedEnvelope {
    private final UUID id;
    private final UUID senderUuid;
    private final String senderName;
    private final long totalAmount;
    private final long createdAt;
    private final long expiresAt;
    private final Set<UUID> allowedPlayers;
    private final Set<UUID> claimedBy;
    private long remainingAmount;
    private int remainingCount;

    public RedEnvelope(UUID id, UUID senderUuid, String senderName, long totalAmount, int totalCount,
                       long createdAt, long expiresAt, Set<UUID> allowedPlayers) {
        // A fresh envelope has its whole totalAmount remaining, and totalCount becomes the number
        // of open slots.
        this(id, senderUuid, senderName, totalAmount, totalAmount, totalCount, createdAt,
                expiresAt, allowedPlayers, Set.of());
    }

    public RedEnvelope(UUID id, UUID senderUuid, String senderName, long totalAmount, long remainingAmount,
                       int remainingCount, long createdAt, long expiresAt, Set<UUID> allowedPlayers,
                       Set<UUID> claimedBy) {
        this.id = id;
        this.senderUuid = senderUuid;
        this.senderName = senderName;
        this.totalAmount = totalAmount;
        this.remainingAmount = remainingAmount;
        this.remainingCount = remainingCount;
        this.createdAt = createdAt;
        this.expiresAt = expiresAt;
        // Both sets are copied, so later changes to the caller's sets do not reach this envelope,
        // and immutable inputs such as Set.of() can still grow here.
        this.allowedPlayers = new HashSet<>(allowedPlayers);
        this.claimedBy = new HashSet<>(claimedBy);
    }

    public UUID getId() { return id; }
    public UUID getSenderUuid() { return senderUuid; }
    public String getSenderName() { return senderName; }
    public long getTotalAmount() { return totalAmount; }
    public long getRemainingAmount() { return remainingAmount; }
    public int getRemainingCount() { return remainingCount; }
    public long getCreatedAt() { return createdAt; }
    public long getExpiresAt() { return expiresAt; }
    /**
     * Returns immutable copies, so callers cannot change targets or claimants except through
     * claim.
     */
    public Set<UUID> getAllowedPlayers() { return Set.copyOf(allowedPlayers); }
    public Set<UUID> getClaimedBy() { return Set.copyOf(claimedBy); }

    public boolean isExpired(long now) {
        // Expiry is inclusive: when now equals expiresAt, the envelope already counts as expired.
        return now >= expiresAt;
    }

    public boolean isTargeted() {
        return !allowedPlayers.isEmpty();
    }

    public boolean isSender(UUID playerUuid) {
        return playerUuid.equals(senderUuid);
    }

    public boolean isAllowed(UUID playerUuid) {
        // An empty allowed set lets any player claim, while a non-empty set admits only the listed
        // UUIDs.
        return allowedPlayers.isEmpty() || allowedPlayers.contains(playerUuid);
    }

    public boolean hasClaimed(UUID playerUuid) {
        return claimedBy.contains(playerUuid);
    }

    public void claim(UUID playerUuid, long amount) {
        // If any check fails, nothing changes. For example, with 5 coins left, a claim of 6 throws
        // and the balance, slots and claimants stay as they were.
        if (amount <= 0
                || remainingCount <= 0
                || remainingAmount < amount) {
            throw new IllegalArgumentException("Invalid claim amount");
        }
        claimedBy.add(playerUuid);
        remainingAmount -= amount;
        remainingCount--;
    }
}
