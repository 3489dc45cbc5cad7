/*
 * Runs /redenvelope, which creates a coin red envelope or opens an existing one. "open <id>" looks
 * the envelope up in RedEnvelopeManager and shows RedEnvelopeGui. "<amount> <count> [player]"
 * validates the input, checks the sender's cooldown and resolves an optional single target. It
 * then debits the coins and asks the manager to create the envelope. Creation ends with a
 * broadcast whose click runs the open subcommand with the envelope's id, which is how other
 * players reach the GUI.
 */
package com.plugin.coinsandpoint.command;

import com.plugin.coinsandpoint.config.ConfigManager;
import com.plugin.coinsandpoint.economy.EcoData;
import com.plugin.coinsandpoint.economy.EcoManager;
import com.plugin.coinsandpoint.red.RedEnvelope;
import com.plugin.coinsandpoint.red.RedEnvelopeGui;
import com.plugin.coinsandpoint.red.RedEnvelopeManager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public final class RedEnvelopeCommand implements CommandExecutor, TabCompleter {

    private final RedEnvelopeManager manager;

    public RedEnvelopeCommand(final RedEnvelopeManager manager) {
        this.manager = manager;
    }

    @Override
    public boolean onCommand(final CommandSender sender, final Command command,
                             final String label, final String[] args) {
        if (!(sender instanceof Player player)) {
            return true;
        }
        // "open" is checked first so it is never parsed as an amount.
        if (args.length >= 1 && args[0].equalsIgnoreCase("open")) {
            if (args.length != 2) {
                player.sendMessage(ConfigManager.getMsg("red-envelope-invalid"));
                return true;
            }
            open(player, args[1]);
            return true;
        }
        if (args.length != 2 && args.length != 3) {
            player.sendMessage(ConfigManager.getMsg("red-envelope-usage"));
            return true;
        }
        create(player, args);
        return true;
    }

    private void create(final Player player, final String[] args) {
        final long amount;
        final int count;
        try {
            amount = Long.parseLong(args[0]);
            count = Integer.parseInt(args[1]);
        } catch (final NumberFormatException exception) {
            player.sendMessage(ConfigManager.getMsg("number-error"));
            return;
        }
        // A targeted envelope must have exactly one share; for example "100 5 Steve" is rejected.
        // The amount must be at least the count, and the count is capped by config.
        if (amount <= 0 || count <= 0 || count > ConfigManager.getRedEnvelopeMaxCount()
                || amount < count || (args.length == 3 && count != 1)) {
            player.sendMessage(ConfigManager.getMsg("red-envelope-invalid"));
            return;
        }
        // The cooldown is checked after argument validation and before any target lookup or debit.
        final long cooldown = this.manager.getCooldownRemaining(player.getUniqueId());
        if (cooldown > 0) {
            // Remaining milliseconds rounded up to whole minutes.
            final long minutes = (cooldown + 59_999L) / 60_000L;
            player.sendMessage(ConfigManager.getMsg("red-envelope-cooldown")
                    .replace("%minutes%", String.valueOf(minutes)));
            return;
        }

        // Stays empty for an envelope open to everyone.
        final Set<UUID> targets = new HashSet<>();
        if (args.length == 3) {
            // Unlike /pay, the target name must match exactly.
            final Player target = Bukkit.getPlayerExact(args[2]);
            if (target == null) {
                player.sendMessage(ConfigManager.getMsg("target-offline"));
                return;
            }
            if (target.getUniqueId().equals(player.getUniqueId())) {
                player.sendMessage(ConfigManager.getMsg("red-envelope-target-self"));
                return;
            }
            targets.add(target.getUniqueId());
        }

        final EcoData data = EcoManager.getInstance().getPlayerData(player);
        // Envelopes are always paid in coins, and the debit happens before the envelope exists.
        // Insufficient funds therefore stop creation with nothing changed.
        if (!data.takeCoins(amount)) {
            player.sendMessage(ConfigManager.getMsg("pay-not-enough"));
            return;
        }
        final RedEnvelope envelope = this.manager.create(player.getUniqueId(), player.getName(),
                amount, count, targets);
        player.sendMessage(ConfigManager.getMsg("red-envelope-created")
                .replace("%amount%", String.valueOf(amount))
                .replace("%count%", String.valueOf(count)));
        broadcast(envelope);
    }

    private void open(final Player player, final String idText) {
        try {
            // A malformed id makes UUID.fromString throw IllegalArgumentException, which is caught
            // below. A well-formed but unknown id returns null and is reported as expired.
            final RedEnvelope envelope = this.manager.get(UUID.fromString(idText));
            if (envelope == null) {
                player.sendMessage(ConfigManager.getMsg("red-envelope-expired"));
                return;
            }
            RedEnvelopeGui.open(player, envelope);
        } catch (final IllegalArgumentException exception) {
            player.sendMessage(ConfigManager.getMsg("red-envelope-invalid"));
        }
    }

    /**
     * The broadcast goes to every online player, even when the envelope is targeted; only the
     * message key differs.
     */
    private void broadcast(final RedEnvelope envelope) {
        final String messageKey = envelope.isTargeted()
                ? "red-envelope-target-broadcast" : "red-envelope-broadcast";
        final Component message = LegacyComponentSerializer.legacySection().deserialize(
                        ConfigManager.getMsg(messageKey)
                                .replace("%player%", envelope.getSenderName())
                                .replace("%amount%", String.valueOf(envelope.getTotalAmount()))
                                .replace("%count%", String.valueOf(envelope.getRemainingCount())))
                .clickEvent(ClickEvent.runCommand("/redenvelope open " + envelope.getId()))
                .hoverEvent(HoverEvent.showText(LegacyComponentSerializer.legacySection()
                        .deserialize(ConfigManager.getMsg("red-envelope-click"))));
        for (final Player online : Bukkit.getOnlinePlayers()) {
            online.sendMessage(message);
        }
    }

    @Override
    public List<String> onTabComplete(final CommandSender sender, final Command command,
                                      final String alias, final String[] args) {
        // Only the target-player position gets suggestions: online names matching the typed prefix
        // case-insensitively, sorted case-insensitively.
        if (args.length == 3) {
            return Bukkit.getOnlinePlayers().stream()
                    .map(Player::getName)
                    .filter(name -> name.regionMatches(true, 0, args[2], 0, args[2].length()))
                    .sorted(String.CASE_INSENSITIVE_ORDER)
                    .toList();
        }
        return List.of();
    }
}
