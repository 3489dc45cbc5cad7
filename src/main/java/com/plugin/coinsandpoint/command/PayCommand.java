/*
 * Runs /pay <coins|point> <player> <amount>, moving currency from the sending player to another
 * online player. The configured tax is taken out of the amount. The sender pays the full amount
 * and the target receives the rest. The target's cap is checked before the sender is debited, and
 * both parties get a record message showing their own new balance.
 */
package com.plugin.coinsandpoint.command;

import com.plugin.coinsandpoint.config.ConfigManager;
import com.plugin.coinsandpoint.economy.EcoData;
import com.plugin.coinsandpoint.economy.EcoManager;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.util.StringUtil;

public final class PayCommand implements CommandExecutor, TabCompleter {

    private static final List<String> CURRENCIES = List.of("coins", "point");

    @Override
    public boolean onCommand(final CommandSender sender, final Command command,
                             final String label, final String[] args) {
        // Console senders and calls with the wrong argument count are ignored without a reply.
        if (!(sender instanceof Player player) || args.length != 3) {
            return true;
        }
        final Currency currency = Currency.fromArgument(args[0]);
        if (currency == null) {
            return true;
        }
        final Player target = player.getServer().getPlayer(args[1]);
        if (target == null) {
            player.sendMessage(ConfigManager.getMsg("target-offline"));
            return true;
        }
        // Paying yourself is silently refused.
        if (target.getUniqueId().equals(player.getUniqueId())) {
            return true;
        }
        long amount;
        try {
            amount = currency.parseAmount(args[2]);
        } catch (final NumberFormatException exception) {
            player.sendMessage(ConfigManager.getMsg("number-error"));
            return true;
        }
        final EcoManager economy = EcoManager.getInstance();
        final EcoData senderData = economy.getPlayerData(player);
        final EcoData targetData = economy.getPlayerData(target);
        // Example at a 5 percent rate: paying 150 gives tax 7 and received 143. If the tax
        // consumes the whole amount, received is 0 and nothing is credited, but the sender is
        // still charged in full.
        final long tax = currency.calculateTax(amount);
        final long received = amount - tax;
        // Checked before the debit, so a transfer that would push the target over the cap leaves
        // the sender untouched.
        if (received > 0 && !currency.canAdd(targetData, received)) {
            player.sendMessage(ConfigManager.getMsg("number-error"));
            return true;
        }
        // A failed take leaves the balance unchanged, and nothing has been credited yet.
        if (!currency.take(senderData, amount)) {
            player.sendMessage(ConfigManager.getMsg("pay-not-enough"));
            return true;
        }
        if (received > 0) {
            // The result is ignored because canAdd on the same data just passed.
            currency.add(targetData, received);
        }

        // Each side sees the other's name and their own resulting balance.
        player.sendMessage(formatRecord("pay-sender-record", currency, target.getName(),
                amount, tax, received, currency.balance(senderData)));
        target.sendMessage(formatRecord("pay-target-record", currency, player.getName(),
                amount, tax, received, currency.balance(targetData)));
        return true;
    }

    private String formatRecord(final String messageKey, final Currency currency, final String playerName,
                                final long amount, final long tax, final long received, final long balance) {
        return ConfigManager.getMsg(messageKey)
                .replace("%player%", playerName)
                .replace("%currency%", currency.displayName())
                .replace("%amount%", String.valueOf(amount))
                .replace("%tax%", String.valueOf(tax))
                .replace("%received%", String.valueOf(received))
                .replace("%balance%", String.valueOf(balance));
    }

    @Override
    public List<String> onTabComplete(final CommandSender sender, final Command command,
                                      final String label, final String[] args) {
        if (args.length == 1) {
            return StringUtil.copyPartialMatches(args[0], CURRENCIES, new ArrayList<>());
        }
        // The sender's own name is left out. A console sender compares against null, so it sees
        // every online player.
        if (args.length == 2 && Currency.fromArgument(args[0]) != null) {
            final List<String> players = new ArrayList<>();
            for (final Player onlinePlayer : Bukkit.getOnlinePlayers()) {
                if (!onlinePlayer.getUniqueId().equals(
                        sender instanceof Player player ? player.getUniqueId() : null)) {
                    players.add(onlinePlayer.getName());
                }
            }
            return StringUtil.copyPartialMatches(args[1], players, new ArrayList<>());
        }
        return List.of();
    }
}
