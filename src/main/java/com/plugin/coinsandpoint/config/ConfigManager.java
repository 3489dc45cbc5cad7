/*
 * Caches the plugin's live configuration and the config.yml bundled in the jar, then serves
 * settings from them. loadConfig must run before any getter, because the getters read the static
 * fields it fills. It first copies listed keys that are absent from the live config out of the
 * bundled defaults, saving only if something was copied. It then parses and clamps the two
 * transfer tax rates once. Text lookups fall back to the bundled defaults, and most numeric
 * getters apply a lower bound.
 */
package com.plugin.coinsandpoint.config;

import com.plugin.coinsandpoint.CoinsAndPointMain;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * 配置管理器
 */
public final class ConfigManager {

    /**
     * Upper bound of the tax range, which is read as a percentage.
     */
    private static final BigDecimal ONE_HUNDRED = BigDecimal.valueOf(100);
    /**
     * Only these keys are copied from the bundled defaults into an existing config, so a new
     * setting must be listed here to reach older config files.
     */
    private static final List<String> MIGRATION_PATHS = List.of(
            "transfer-tax.coins",
            "transfer-tax.point",
            "msg.pay-sender-record",
            "msg.pay-target-record",
            "red-envelope.cooldown-minutes",
            "red-envelope.expire-minutes",
            "red-envelope.check-seconds",
            "red-envelope.max-count",
            "msg.red-envelope-usage",
            "msg.red-envelope-invalid",
            "msg.red-envelope-cooldown",
            "msg.red-envelope-created",
            "msg.red-envelope-broadcast",
            "msg.red-envelope-target-broadcast",
            "msg.red-envelope-click",
            "msg.red-envelope-button",
            "msg.red-envelope-claimed",
            "msg.red-envelope-already-claimed",
            "msg.red-envelope-sender-forbidden",
            "msg.red-envelope-target-self",
            "msg.red-envelope-not-allowed",
            "msg.red-envelope-empty",
            "msg.red-envelope-balance-limit",
            "msg.red-envelope-expired");
    /**
     * All four fields stay null until loadConfig runs, and getters called before that throw
     * NullPointerException on config.
     */
    private static FileConfiguration config;
    private static FileConfiguration defaultConfig;
    private static BigDecimal coinsTaxRate;
    private static BigDecimal pointTaxRate;

    private ConfigManager() {
    }

    /**
     * 从持久化后的插件配置刷新运行时缓存。
     */
    public static void loadConfig() {
        CoinsAndPointMain plugin = CoinsAndPointMain.getInstance();
        config = plugin.getConfig();
        // Must precede migrateMissingDefaults, which does nothing while defaultConfig is null.
        defaultConfig = loadBundledConfig(plugin);
        migrateMissingDefaults(plugin);
        // Runs after migration so that tax keys copied in are the ones parsed; the fallback is 0
        // for coins and 10 for point.
        coinsTaxRate = readTaxRate("coins", BigDecimal.ZERO);
        pointTaxRate = readTaxRate("point", BigDecimal.TEN);
    }

    /**
     * 获取国际化文本，并将 & 颜色代码转换为 Bukkit 使用的 §。
     *
     * @param key 不含 msg. 前缀的文本键。
     * @return 可直接发送给玩家的文本;缺失时回退到插件内置默认值,
     * 仍缺失时返回可见的文本缺失提示。
     */
    public static String getMsg(String key) {
        String path = "msg." + key;
        String text = config.getString(path);
        if (text == null && defaultConfig != null) {
            text = defaultConfig.getString(path);
        }
        if (text == null) {
            text = "§c文本缺失: " + key;
        }
        // Every '&' is converted, including the missing-text notice, so "&aHi" becomes "§aHi".
        return text.replace('&', '§');
    }

    /**
     * @return 自动保存间隔的毫秒值,下限为一秒。
     */
    public static long getAutoSaveMs() {
        // The value is in milliseconds; a configured 500 comes back as 1000.
        return Math.max(1000L, config.getLong("auto-save-tick", 30000L));
    }

    /**
     * @return 记分板刷新间隔 Tick。
     */
    public static int getRefreshTick() {
        return config.getInt("score-refresh-tick", 100);
    }

    public static BigDecimal getTransferTaxRate(String currency) {
        // Any other currency string, including null, gets the coins rate.
        return "point".equalsIgnoreCase(currency) ? pointTaxRate : coinsTaxRate;
    }

    public static int getRedEnvelopeCooldownMinutes() {
        // Zero or negative settings become 1, and the same floor applies to the three getters
        // below.
        return Math.max(1, config.getInt("red-envelope.cooldown-minutes", 5));
    }

    public static int getRedEnvelopeExpireMinutes() {
        return Math.max(1, config.getInt("red-envelope.expire-minutes", 15));
    }

    public static int getRedEnvelopeCheckSeconds() {
        return Math.max(1, config.getInt("red-envelope.check-seconds", 30));
    }

    public static int getRedEnvelopeMaxCount() {
        return Math.max(1, config.getInt("red-envelope.max-count", 100));
    }

    /**
     * 将内存中的配置显式写回 config.yml。
     */
    public static void save() {
        CoinsAndPointMain.getInstance().saveConfig();
    }

    private static FileConfiguration loadBundledConfig(CoinsAndPointMain plugin) {
        // try-with-resources closes the stream, and a failure while closing is also caught below.
        try (InputStream stream = plugin.getResource("config.yml")) {
            if (stream == null) {
                plugin.getLogger().warning("插件内置 config.yml 缺失，无法使用默认消息回退");
                return null;
            }
            return YamlConfiguration.loadConfiguration(new InputStreamReader(stream, StandardCharsets.UTF_8));
        } catch (IOException exception) {
            plugin.getLogger().warning("读取插件内置 config.yml 失败: " + exception.getMessage());
            return null;
        }
    }

    private static void migrateMissingDefaults(CoinsAndPointMain plugin) {
        if (copyMissingDefaults()) {
            plugin.saveConfig();
        }
    }

    private static boolean copyMissingDefaults() {
        if (defaultConfig == null) {
            return false;
        }

        boolean changed = false;
        for (String path : MIGRATION_PATHS) {
            // The true argument ignores registered defaults, so only values actually present in
            // the config count as existing.
            if (!config.contains(path, true) && defaultConfig.contains(path)) {
                config.set(path, defaultConfig.get(path));
                changed = true;
            }
        }
        return changed;
    }

    private static BigDecimal readTaxRate(String currency, BigDecimal defaultRate) {
        // The default is used only when the key is absent; String.valueOf lets both YAML numbers
        // and quoted strings parse, while text such as "abc" falls to the catch.
        Object configured = config.get("transfer-tax." + currency, defaultRate);
        BigDecimal rate;
        try {
            rate = new BigDecimal(String.valueOf(configured));
        } catch (NumberFormatException exception) {
            CoinsAndPointMain.getInstance().getLogger()
                    .warning(currency + " 转账税率格式无效，已使用默认值 " + defaultRate + "%");
            return defaultRate;
        }
        if (rate.compareTo(BigDecimal.ZERO) >= 0 && rate.compareTo(ONE_HUNDRED) <= 0) {
            // In-range values lose trailing zeros, so "5.50" becomes 5.5.
            return rate.stripTrailingZeros();
        }

        // Out-of-range values are clamped, so 150 becomes 100 and -3 becomes 0, and a warning is
        // logged.
        BigDecimal normalized = rate.max(BigDecimal.ZERO).min(ONE_HUNDRED);
        CoinsAndPointMain.getInstance().getLogger()
                .warning(currency + " 转账税率必须在 0-100 之间，已调整为 " + normalized + "%");
        return normalized;
    }
}
