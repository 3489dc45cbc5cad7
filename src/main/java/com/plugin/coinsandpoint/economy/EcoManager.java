/*
 * Keeps every player's EcoData in memory, loading economy-data.yml when the first instance is
 * built and writing snapshots back. Each EcoData it creates sets the shared dirty flag on change.
 * A repeating scheduler task snapshots balances when dirty and writes them on an async task, and
 * the saving flag allows one such write at a time. shutdown sets stopping, cancels the timer and
 * writes synchronously; an async write that reaches the file lock after that returns, so it cannot
 * overwrite the final save.
 */
package com.plugin.coinsandpoint.economy;

import com.plugin.coinsandpoint.CoinsAndPointMain;
import com.plugin.coinsandpoint.config.ConfigManager;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

/**
 * 经济数据管理器。
 * 数据先进入内存，再由定时任务按脏标记异步刷盘。
 * 停服时会同步保存最后的数据变化，防止余额丢失。
 */
public final class EcoManager {

    private static EcoManager instance;

    private final CoinsAndPointMain plugin;
    private final File dataFile;
    private final Map<UUID, EcoData> cache = new ConcurrentHashMap<>();
    /**
     * Set by EcoData callbacks and by newly created entries, and cleared just before a snapshot is
     * taken.
     */
    private final AtomicBoolean dirty = new AtomicBoolean();
    /**
     * True while an async write is queued or running.
     */
    private final AtomicBoolean saving = new AtomicBoolean();
    /**
     * Serializes the async writes and the synchronous shutdown write to the same file.
     */
    private final Object fileLock = new Object();
    private BukkitTask autoSaveTask;
    /**
     * Volatile because it is written by shutdown and read on the async save thread.
     */
    private volatile boolean stopping;

    private EcoManager() {
        this.plugin   = CoinsAndPointMain.getInstance();
        this.dataFile = new File(plugin.getDataFolder(), "economy-data.yml");
        loadAllData();
        startAutoSaveTask();
    }

    public static EcoManager getInstance() {
        // Construction loads the file and starts the timer; shutdown resets this field, so the
        // next call builds a fresh manager.
        if (instance == null) instance = new EcoManager();
        return instance;
    }

    /**
     * 从 economy-data.yml 加载全部玩家数据到内存。
     * 单条损坏记录不影响其余玩家。
     */
    public void loadAllData() {
        // Clearing first discards any unsaved in-memory balances.
        cache.clear();
        if (!dataFile.isFile()) {
            dirty.set(false);
            return;
        }

        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(dataFile);
        for (String uuidText : yaml.getKeys(false)) {
            try {
                UUID uuid = UUID.fromString(uuidText);
                // Missing fields read as 0, and EcoData clamps negative stored values to 0.
                cache.put(uuid, new EcoData(uuid,
                        yaml.getLong(uuidText + ".coins"),
                        yaml.getInt(uuidText + ".point"),
                        () -> dirty.set(true)));
            } catch (IllegalArgumentException exception) {
                // Reached when UUID.fromString rejects a key, which skips only that entry.
                plugin.getLogger().warning("已跳过无效的经济数据 UUID: " + uuidText);
            }
        }
        // Memory now matches the file, so nothing needs writing.
        dirty.set(false);
    }

    /**
     * 同步把最新内存快照写入 YAML 文件。
     * 插件停用时使用此方法，以保证当前进程退出前数据已落地。
     */
    public void saveAllData() {
        // Cleared before the snapshot so that changes made while it is built set the flag again;
        // it is set back to true if the write fails.
        dirty.set(false);
        Map<UUID, BalanceSnapshot> snapshot = createSnapshot();
        try {
            // false makes this write happen even while stopping.
            persistSnapshot(snapshot, false);
        } catch (IOException exception) {
            dirty.set(true);
            plugin.getLogger().log(Level.SEVERE, "无法保存经济数据", exception);
        }
    }

    /**
     * 按 UUID 获取玩家经济数据，数据不存在时自动创建默认数据。
     */
    public EcoData getPlayerData(Player player) {
        return getByUuid(player.getUniqueId());
    }

    public EcoData getByUuid(UUID uuid) {
        // A new entry marks the data dirty, so a player with zero balances is still written to the
        // file.
        return cache.computeIfAbsent(uuid, key -> {
            dirty.set(true);
            return new EcoData(key, 0L, 0, () -> dirty.set(true));
        });
    }

    /**
     * 替换消息或记分板文本中的经济占位符。
     */
    public String replacePlaceholder(Player player, String text) {
        EcoData data = getPlayerData(player);
        // Coins and point are read under separate locks, so they may come from different moments.
        return text.replace("%PlayerCoins%",  String.valueOf(data.getCoins()))
                .replace("%PlayerPoint%",  String.valueOf(data.getPoint()));
    }

    /**
     * 停止自动保存任务并同步保存最终快照。
     */
    public void shutdown() {
        stopping = true;
        if (autoSaveTask != null) autoSaveTask.cancel();
        saveAllData();
        instance = null;
    }

    private void startAutoSaveTask() {
        // Converts milliseconds to ticks at 50 ms each, rounding up with a 20-tick floor: 30000 ms
        // gives 600 ticks, and 1000 ms gives 20.
        long intervalTicks = Math.max(20L, (ConfigManager.getAutoSaveMs() + 49L) / 50L);
        autoSaveTask = plugin.getServer().getScheduler().runTaskTimer(
                plugin, this::queueSaveIfDirty, intervalTicks, intervalTicks);
    }

    private void queueSaveIfDirty() {
        // If the previous write is still running, this round is skipped and dirty stays set for
        // the next one.
        if (!saving.compareAndSet(false, true)) {
            return;
        }
        if (!dirty.compareAndSet(true, false)) {
            saving.set(false);
            return;
        }

        Map<UUID, BalanceSnapshot> snapshot = createSnapshot();
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
            try {
                persistSnapshot(snapshot, true);
            } catch (IOException exception) {
                dirty.set(true);
                plugin.getLogger().log(Level.SEVERE, "无法自动保存经济数据", exception);
            } finally {
                // Released in finally so that a failed write does not block all later autosaves.
                saving.set(false);
            }
        });
    }

    private Map<UUID, BalanceSnapshot> createSnapshot() {
        Map<UUID, BalanceSnapshot> snapshot = new HashMap<>(cache.size());
        // Each player's pair is read under that player's lock, but the snapshot is not atomic
        // across players.
        cache.forEach((uuid, data) -> snapshot.put(uuid,
                new BalanceSnapshot(data.getCoins(), data.getPoint())));
        return snapshot;
    }

    private void persistSnapshot(Map<UUID, BalanceSnapshot> snapshot, boolean skipWhenStopping) throws IOException {
        synchronized (fileLock) {
            // Checked inside the lock so that a queued write that starts after shutdown never
            // replaces the final save.
            if (skipWhenStopping && stopping) {
                return;
            }

            // A fresh document means the file holds exactly the snapshot and nothing from the
            // previous file.
            YamlConfiguration yaml = new YamlConfiguration();
            snapshot.forEach((uuid, balance) -> {
                String path = uuid.toString();
                yaml.set(path + ".coins", balance.coins());
                yaml.set(path + ".point", balance.point());
            });
            yaml.save(dataFile);
        }
    }

    private record BalanceSnapshot(long coins, int point) {
    }
}
