/*
 * Handles /coins and /point, one instance per currency. With no arguments a player sees their own
 * balance. With "add|take <player> <amount>" an admin changes another online player's balance. The
 * admin path is two-step: the first valid call stores a confirmation string in ConfirmCache and
 * shows a hint. Sending the identical command again matches and clears that entry, then applies
 * the change. Tab completion offers operations and online player names to admins only.
 */
package com.plugin.coinsandpoint.command;

import com.plugin.coinsandpoint.config.ConfigManager;
import com.plugin.coinsandpoint.economy.EcoData;
import com.plugin.coinsandpoint.economy.EcoManager;
import com.plugin.coinsandpoint.util.ConfirmCache;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.util.StringUtil;

public final class CurrencyCommand implements CommandExecutor, TabCompleter {

    private static final String ADMIN_PERMISSION = "coinsandpoint.admin";
    private static final List<String> OPERATIONS = List.of("add", "take");

    private final Currency currency;

    public CurrencyCommand(final Currency currency) {
        this.currency = currency;
    }

    @Override
    public boolean onCommand(final CommandSender sender, final Command command,
                             final String label, final String[] args) {
        // Non-player senders are ignored without a reply.
        if (!(sender instanceof Player operator)) {
            return true;
        }
        final EcoManager economy = EcoManager.getInstance();

        // Checking your own balance needs no permission, so it comes before the admin check.
        if (args.length == 0) {
            final EcoData data = economy.getPlayerData(operator);
            operator.sendMessage(ConfigManager.getMsg(currency.selfMessage())
                    .replace(currency.placeholder(), String.valueOf(currency.balance(data))));
            return true;
        }

        if (!operator.hasPermission(ADMIN_PERMISSION)) {
            operator.sendMessage(ConfigManager.getMsg("no-perm"));
            return true;
        }

        // Malformed admin input is dropped silently; returning true suppresses Bukkit's usage
        // text.
        if (args.length != 3 || !isOperation(args[0])) {
            return true;
        }

        final Player target = operator.getServer().getPlayer(args[1]);
        if (target == null) {
            operator.sendMessage(ConfigManager.getMsg("target-offline"));
            return true;
        }

        long amount;
        try {
            amount = currency.parseAmount(args[2]);
        } catch (final NumberFormatException exception) {
            operator.sendMessage(ConfigManager.getMsg("number-error"));
            return true;
        }

        // The first call only stores the command; repeating the same command confirms it. The
        // currency is part of it, so a /coins hint never confirms the same arguments under /point.
        final String confirmation = currency.argument() + " " + String.join(" ", args);
        if (!ConfirmCache.matchAndClear(operator, confirmation)) {
            ConfirmCache.put(operator, confirmation);
            // The hint text depends on the operation, and args[0] is already known to be add or
            // take.
            final String messageKey = args[0].equalsIgnoreCase("add")
                    ? "op-add-hint" : "op-take-hint";
            operator.sendMessage(ConfigManager.getMsg(messageKey)
                    .replace("%player%", target.getName())
                    .replace("%num%", String.valueOf(amount)));
            return true;
        }

        // The target's data is read only after confirmation, at the moment the change is applied.
        final EcoData data = economy.getPlayerData(target);
        final boolean success = apply(args[0], data, amount);
        operator.sendMessage(ConfigManager.getMsg(
                success ? "op-confirm-success" : "negative-forbid"));
        return true;
    }

    /**
     * Callers have already checked the operation with isOperation, so anything other than add here
     * is take.
     */
    private boolean apply(final String operation, final EcoData data, final long amount) {
        if (operation.equalsIgnoreCase("add")) {
            return currency.add(data, amount);
        }
        return currency.take(data, amount);
    }

    private boolean isOperation(final String input) {
        return input.equalsIgnoreCase("add") || input.equalsIgnoreCase("take");
    }

    @Override
    public List<String> onTabComplete(final CommandSender sender, final Command command,
                                      final String label, final String[] args) {
        // Non-admins get no suggestions, matching the permission check in onCommand.
        if (!sender.hasPermission(ADMIN_PERMISSION)) {
            return List.of();
        }
        if (args.length == 1) {
            return StringUtil.copyPartialMatches(args[0], OPERATIONS, new ArrayList<>());
        }
        // Player names are offered only after a valid operation; the amount position gets nothing.
        if (args.length == 2 && isOperation(args[0])) {
            final List<String> players = new ArrayList<>();
            for (final Player player : Bukkit.getOnlinePlayers()) {
                players.add(player.getName());
            }
            return StringUtil.copyPartialMatches(args[1], players, new ArrayList<>());
        }
        return List.of();
    }
}
