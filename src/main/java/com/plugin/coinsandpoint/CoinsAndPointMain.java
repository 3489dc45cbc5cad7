/*
 * Starts and stops an economy plugin with two currencies, player transfers and red envelopes.
 * onEnable writes the default config if needed, loads it, gets the shared EcoManager, builds the
 * red-envelope manager on top of it, then binds each command name to its executor and registers
 * the envelope listener. onDisable tears these down in reverse dependency order. Other classes
 * reach the running plugin through the static instance.
 */
package com.plugin.coinsandpoint;

import com.plugin.coinsandpoint.command.Currency;
import com.plugin.coinsandpoint.command.CurrencyCommand;
import com.plugin.coinsandpoint.command.MoneyCommand;
import com.plugin.coinsandpoint.command.PayCommand;
import com.plugin.coinsandpoint.command.RedEnvelopeCommand;
import com.plugin.coinsandpoint.config.ConfigManager;
import com.plugin.coinsandpoint.economy.EcoManager;
import com.plugin.coinsandpoint.red.RedEnvelopeListener;
import com.plugin.coinsandpoint.red.RedEnvelopeManager;
import com.plugin.coinsandpoint.util.ConfirmCache;

import org.bukkit.command.CommandExecutor;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.plugin.java.JavaPlugin;

public final class CoinsAndPointMain extends JavaPlugin {

    /**
     * Set at the start of onEnable and cleared at the end of onDisable, so getInstance returns
     * null outside that window.
     */
    private static CoinsAndPointMain instance;
    private EcoManager economy;
    private RedEnvelopeManager redEnvelopeManager;

    public static CoinsAndPointMain getInstance() {
        return instance;
    }

    @Override
    public void onEnable() {
        instance = this;
        // The default config file is written before ConfigManager reads it, so a first start has a
        // file to load.
        saveDefaultConfig();
        ConfigManager.loadConfig();
        economy = EcoManager.getInstance();
        // The envelope manager takes the economy, so the economy must be obtained first.
        redEnvelopeManager = new RedEnvelopeManager(this, economy);

        registerCommand("money", new MoneyCommand());
        registerCommand("coins", new CurrencyCommand(Currency.COINS));
        registerCommand("point", new CurrencyCommand(Currency.POINT));
        registerCommand("pay", new PayCommand());
        registerCommand("redenvelope", new RedEnvelopeCommand(redEnvelopeManager));
        getServer().getPluginManager().registerEvents(new RedEnvelopeListener(redEnvelopeManager), this);
        getLogger().info("CoinsAndPoint 0.1.5 已加载");
    }

    @Override
    public void onDisable() {
        ConfirmCache.clear();
        // The envelope manager is shut down before the economy, so its shutdown still runs against
        // a live economy. The null checks cover an onEnable that failed before these fields were
        // set.
        if (redEnvelopeManager != null) {
            redEnvelopeManager.shutdown();
            redEnvelopeManager = null;
        }
        if (economy != null) {
            economy.shutdown();
            economy = null;
        }
        instance = null;
        getLogger().info("全部货币数据已保存");
    }

    /**
     * Throws when the command name has no entry, which aborts enabling. Only executors that also
     * implement TabCompleter get tab completion; MoneyCommand does not.
     */
    private void registerCommand(String name, CommandExecutor executor) {
        PluginCommand command = getCommand(name);
        if (command == null) {
            throw new IllegalStateException("plugin.yml 缺少命令: " + name);
        }
        command.setExecutor(executor);
        if (executor instanceof TabCompleter completer) {
            command.setTabCompleter(completer);
        }
    }
}
