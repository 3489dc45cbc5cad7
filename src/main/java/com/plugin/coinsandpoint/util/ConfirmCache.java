package com.plugin.coinsandpoint.util;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;

/**
 * 强操作确认缓存工具类
 * 用于存储待确认的敏感操作
 * 仅内存缓存，且带有时间过期机制
 */
public final class ConfirmCache {
    // 私有构造器，禁止实例化
    private ConfirmCache() {
    }

    // 缓存数据结构：存储命令和创建时间
    private record CacheData(String command, long createdAt) {
        /**
         * Timestamp is taken at creation, so expiry counts from when the command was stored.
         */
        private CacheData(String command) {
            this(command, System.currentTimeMillis());
        }

        private boolean matches(String command) {
            // Both conditions must hold; a stored command older than 30000 ms is rejected even if
            // the text is identical, and an exact string equals means any difference in spacing or
            // case fails.
            return this.command.equals(command) && System.currentTimeMillis() - createdAt <= EXPIRE_TIME_MS;
        }
    }

    // 玩家 UUID 对应的待确认命令
    private static final Map<UUID, CacheData> CACHE_MAP = new HashMap<>();
    // 缓存过期时间（毫秒）
    private static final long EXPIRE_TIME_MS = 30 * 1000;

    /**
     * 存储待确认的完整命令
     *
     * @param player   执行命令的玩家
     * @param command  完整的待确认命令
     */
    public static void put(Player player, String command) {
        // A new put replaces any pending command for the same player and restarts its 30-second
        // window.
        CACHE_MAP.put(player.getUniqueId(), new CacheData(command));
    }

    /**
     * 校验并消费缓存中的命令
     * 无论校验是否成功都会清除该玩家的缓存，保证一次性
     *
     * @param player  执行命令的玩家
     * @param command 待比对的完整命令
     * @return 校验结果：命令完全一致、未过期返回 true，否则返回 false
     */
    public static boolean matchAndClear(Player player, String command) {
        // 获取并移除缓存数据
        CacheData cacheData = CACHE_MAP.remove(player.getUniqueId());

        // 校验：缓存存在 + 命令完全一致 + 未过期
        return cacheData != null && cacheData.matches(command);
    }

    /**
     * 清空所有缓存
     */
    public static void clear() {
        // Drops every pending confirmation at once.
        CACHE_MAP.clear();
    }
}
