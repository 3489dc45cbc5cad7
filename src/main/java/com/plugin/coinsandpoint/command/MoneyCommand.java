/*
 * Shows the sending player their coin and point balances through one configured message; other
 * senders get no reply.
 */
package com.plugin.coinsandpoint.command;

import com.plugin.coinsandpoint.config.ConfigManager;
import com.plugin.coinsandpoint.economy.EcoData;
import com.plugin.coinsandpoint.economy.EcoManager;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public final class MoneyCommand implements CommandExecutor {

    @Override
    public boolean onCommand(final CommandSender sender, final Command cmd,
                             final String label, final String[] args) {
        if (sender instanceof Player player) {
            final EcoData data = EcoManager.getInstance().getPlayerData(player);
            player.sendMessage(ConfigManager.getMsg("money-self")
                    .replace("%coins%", String.valueOf(data.getCoins()))
                    .replace("%point%", String.valueOf(data.getPoint())));
        }
        return true;
    }
}
