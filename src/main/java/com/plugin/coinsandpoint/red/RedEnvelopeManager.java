/*
 * Keeps live envelopes and each sender's cooldown end in memory and mirrors both to
 * red-envelopes.yml. Construction loads the file, refunds envelopes that expired while unloaded,
 * then starts a repeating sweep. Lookups go through get, which expires a stale envelope on access,
 * so claim never pays from one past its time. Expiring removes an envelope and returns its
 * unclaimed coins to the sender. A dirty flag makes save write only after a change.
 */
package com.plugin.coinsandpoint.red;

import com.plugin.coinsandpoint.CoinsAndPointMain;
import com.plugin.coinsandpoint.config.ConfigManager;
import com.plugin.coinsandpoint.economy.EcoData;
import com.plugin.coinsandpoint.economy.EcoManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import java.util.logging.Level;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.scheduler.BukkitTask;

/** Owns envelope state, creator cooldowns, expiry refunds, and persistence. */
public final class RedEnvelopeManager {
    public enum ClaimStatus {
        SUCCESS,
        ALREADY_CLAIMED,
        SENDER,
        NOT_ALLOWED,
        EMPTY,
        BALANCE_LIMIT,
        EXPIRED
    }

    /**
     * amount and remainingCount mean something only for SUCCESS; every failure factory sets both
     * to zero.
     */
    public record ClaimResult(long amount, int remainingCount, ClaimStatus status) {
        public static ClaimResult success(long amount, int remainingCount) {
            return new ClaimResult(amount, remainingCount, ClaimStatus.SUCCESS);
        }
        public static ClaimResult alreadyClaimed() {
            return new ClaimResult(0, 0, ClaimStatus.ALREADY_CLAIMED);
        }

        public static ClaimResult sender() {
            return new ClaimResult(0, 0, ClaimStatus.SENDER);
        }

        public static ClaimResult notAllowed() {
            return new ClaimResult(0, 0, ClaimStatus.NOT_ALLOWED);
        }

        public static ClaimResult empty() {
            return new ClaimResult(0, 0, ClaimStatus.EMPTY);
        }

        public static ClaimResult balanceLimit() {
            return new ClaimResult(0, 0, ClaimStatus.BALANCE_LIMIT);
        }

        public static ClaimResult expired() {
            return new ClaimResult(0, 0, ClaimStatus.EXPIRED);
        }

        public boolean success() {
            return status == ClaimStatus.SUCCESS;
        }
    }

    private final CoinsAndPointMain plugin;
    private final EcoManager economy;
    private final File dataFile;
    /**
     * Keyed by envelope id; an envelope leaves this map only through expire.
     */
    private final Map<UUID, RedEnvelope> envelopes = new HashMap<>();
    /**
     * Sender UUID mapped to the epoch millisecond when their cooldown ends; passed entries are
     * pruned on each save.
     */
    private final Map<UUID, Long> cooldownUntil = new HashMap<>();
    private BukkitTask expiryTask;
    /**
     * Set by any change and cleared only after a successful write, so save does nothing when
     * nothing changed and retries after a failed write.
     */
    private boolean dirty;

    public RedEnvelopeManager(CoinsAndPointMain plugin, EcoManager economy) {
        this.plugin = plugin;
        this.economy = economy;
        this.dataFile = new File(plugin.getDataFolder(), "red-envelopes.yml");
        // load runs first, so the sweep never starts before saved envelopes are in memory.
        load();
        startExpiryTask();
    }

    public long getCooldownRemaining(UUID playerUuid) {
        // Gives 0 for players with no entry or a passed one; an end 90,000 ms ahead gives 90000.
        return Math.max(0L, cooldownUntil.getOrDefault(playerUuid, 0L) - System.currentTimeMillis());
    }

    /** Creates a new envelope with its expiry time and starts the sender's cooldown. */
    public RedEnvelope create(
            UUID senderUuid,
            String senderName,
            long totalAmount,
            int count,
            Set<UUID> allowedPlayers) {
        long now = System.currentTimeMillis();
        // Minutes become milliseconds; 30 minutes gives 1,800,000.
        long expireMillis = ConfigManager.getRedEnvelopeExpireMinutes() * 60_000L;
        RedEnvelope envelope = new RedEnvelope(UUID.randomUUID(), senderUuid, senderName,
                totalAmount, count, now, now + expireMillis, allowedPlayers);
        envelopes.put(envelope.getId(), envelope);
        cooldownUntil.put(senderUuid,
                now + ConfigManager.getRedEnvelopeCooldownMinutes() * 60_000L);
        dirty = true;
        // Saved at once, so a restart keeps the new envelope and the cooldown.
        save();
        return envelope;
    }

    public RedEnvelope get(UUID id) {
        RedEnvelope envelope = envelopes.get(id);
        if (envelope == null) return null;
        // A stale envelope is refunded and removed here, and the caller gets null just as for an
        // unknown id.
        if (envelope.isExpired(System.currentTimeMillis())) {
            expire(id);
            save();
            return null;
        }
        return envelope;
    }

    public ClaimResult claim(UUID id, UUID playerUuid) {
        RedEnvelope envelope = get(id);
        // Unknown and just-expired envelopes both report EXPIRED.
        if (envelope == null) return ClaimResult.expired();
        // Check order decides which message wins: a prior claim is reported before sender, target
        // or empty checks.
        if (envelope.hasClaimed(playerUuid)) return ClaimResult.alreadyClaimed();
        if (envelope.isSender(playerUuid)) return ClaimResult.sender();
        if (!envelope.isAllowed(playerUuid)) return ClaimResult.notAllowed();
        if (envelope.getRemainingCount() <= 0
                || envelope.getRemainingAmount() <= 0) return ClaimResult.empty();

        // The amount is drawn before the balance check, so a BALANCE_LIMIT result leaves the
        // envelope untouched.
        long amount = calculateClaimAmount(envelope);
        EcoData playerData = economy.getByUuid(playerUuid);
        // Rejects a claim when coins plus amount would pass Long.MAX_VALUE; writing it as a
        // subtraction keeps the check itself from overflowing.
        if (playerData.getCoins() > Long.MAX_VALUE - amount) return ClaimResult.balanceLimit();
        envelope.claim(playerUuid, amount);
        playerData.addCoins(amount);
        dirty = true;
        save();
        return ClaimResult.success(amount, envelope.getRemainingCount());
    }

    public void shutdown() {
        if (expiryTask != null) {
            expiryTask.cancel();
            expiryTask = null;
        }
        // Only envelopes already past expiry are refunded here; unexpired ones stay in the file
        // and are loaded at the next start.
        expireAll(System.currentTimeMillis());
        save();
    }

    /** Gives everyone at least 1 coin and leaves enough for the remaining players. */
    private long calculateClaimAmount(RedEnvelope envelope) {
        // The last slot takes the whole remainder; otherwise one coin is reserved per other slot.
        // For 100 coins over 4 slots, 3 are reserved and the draw is 1 to 97; if 97 is drawn, the
        // next three get 1 each.
        if (envelope.getRemainingCount() == 1) return envelope.getRemainingAmount();
        long reserve = envelope.getRemainingCount() - 1L;
        long maximum = envelope.getRemainingAmount() - reserve;
        return ThreadLocalRandom.current().nextLong(1L, maximum + 1L);
    }

    private void startExpiryTask() {
        // Seconds become ticks at 20 per second, with a floor of 20, so a config value of zero or
        // less still runs the sweep once a second.
        long periodTicks = Math.max(20L, ConfigManager.getRedEnvelopeCheckSeconds() * 20L);
        expiryTask = plugin.getServer().getScheduler().runTaskTimer(
                plugin, () -> expireAll(System.currentTimeMillis()), periodTicks, periodTicks);
    }

    private void expireAll(long now) {
        // Ids are gathered first because expire removes from the map, and removing while iterating
        // its values would throw ConcurrentModificationException.
        List<UUID> expired = new ArrayList<>();
        for (RedEnvelope envelope : envelopes.values()) {
            if (envelope.isExpired(now)) expired.add(envelope.getId());
        }
        expired.forEach(this::expire);
        if (!expired.isEmpty()) save();
    }

    private void expire(UUID id) {
        RedEnvelope envelope = envelopes.remove(id);
        if (envelope == null) return;
        if (envelope.getRemainingAmount() > 0) {
            // Only a positive remainder is refunded, to the sender's account.
            economy.getByUuid(envelope.getSenderUuid()).addCoins(envelope.getRemainingAmount());
        }
        // Marked dirty even without a refund, because the removal itself must reach the file.
        dirty = true;
    }

    private void load() {
        // With no file yet, the manager starts empty.
        if (!dataFile.isFile()) return;
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(dataFile);
        ConfigurationSection root = yaml.getConfigurationSection("envelopes");
        if (root != null) {
            for (String idText : root.getKeys(false)) loadEnvelope(root, idText);
        }
        ConfigurationSection cooldowns = yaml.getConfigurationSection("cooldowns");
        if (cooldowns != null) {
            for (String uuidText : cooldowns.getKeys(false)) {
                try {
                    cooldownUntil.put(UUID.fromString(uuidText), cooldowns.getLong(uuidText));
                } catch (IllegalArgumentException exception) {
                    plugin.getLogger().warning("已跳过无效的红包冷却 UUID: " + uuidText);
                }
            }
        }
        // Refunds envelopes whose time passed while the server was down, and saves if any were
        // removed.
        expireAll(System.currentTimeMillis());
    }

    private void loadEnvelope(ConfigurationSection root, String idText) {
        try {
            UUID id = UUID.fromString(idText);
            // A sender UUID that fails to parse throws, so the catch below skips the whole
            // envelope.
            UUID sender = UUID.fromString(root.getString(idText + ".sender-uuid", ""));
            Set<UUID> allowed = parseUuidSet(root.getStringList(idText + ".allowed-players"));
            Set<UUID> claimed = parseUuidSet(root.getStringList(idText + ".claimed-by"));
            // Missing numeric fields read as 0, so an entry without expires-at loads already
            // expired and is refunded in the sweep at the end of load.
            envelopes.put(id, new RedEnvelope(id, sender,
                    root.getString(idText + ".sender-name", "Unknown"),
                    root.getLong(idText + ".total-amount"),
                    root.getLong(idText + ".remaining-amount"),
                    root.getInt(idText + ".remaining-count"),
                    root.getLong(idText + ".created-at"),
                    root.getLong(idText + ".expires-at"),
                    allowed, claimed));
        } catch (IllegalArgumentException exception) {
            plugin.getLogger().warning("已跳过无效的红包数据: " + idText);
        }
    }

    /**
     * Bad strings are logged and dropped one by one, so one bad entry does not lose the rest of
     * the envelope.
     */
    private Set<UUID> parseUuidSet(List<String> values) {
        Set<UUID> result = new HashSet<>();
        for (String value : values) {
            try {
                result.add(UUID.fromString(value));
            } catch (IllegalArgumentException exception) {
                plugin.getLogger().warning("已跳过无效的红包玩家 UUID: " + value);
            }
        }
        return result;
    }

    private void save() {
        if (!dirty) return;
        // A new YamlConfiguration is built each time, so the file is fully rewritten and removed
        // envelopes vanish from it.
        YamlConfiguration yaml = new YamlConfiguration();
        for (RedEnvelope envelope : envelopes.values()) {
            String path = "envelopes." + envelope.getId();
            yaml.set(path + ".sender-uuid", envelope.getSenderUuid().toString());
            yaml.set(path + ".sender-name", envelope.getSenderName());
            yaml.set(path + ".total-amount", envelope.getTotalAmount());
            yaml.set(path + ".remaining-amount", envelope.getRemainingAmount());
            yaml.set(path + ".remaining-count", envelope.getRemainingCount());
            yaml.set(path + ".created-at", envelope.getCreatedAt());
            yaml.set(path + ".expires-at", envelope.getExpiresAt());
            yaml.set(path + ".allowed-players", envelope.getAllowedPlayers().stream().map(UUID::toString).toList());
            yaml.set(path + ".claimed-by", envelope.getClaimedBy().stream().map(UUID::toString).toList());
        }
        long now = System.currentTimeMillis();
        // Passed cooldowns are pruned from memory as well, before they are written.
        cooldownUntil.entrySet().removeIf(entry -> entry.getValue() <= now);
        cooldownUntil.forEach((uuid, until) -> yaml.set("cooldowns." + uuid, until));
        try {
            yaml.save(dataFile);
            dirty = false;
        } catch (IOException exception) {
            plugin.getLogger().log(Level.SEVERE, "无法保存红包数据", exception);
        }
    }
}
