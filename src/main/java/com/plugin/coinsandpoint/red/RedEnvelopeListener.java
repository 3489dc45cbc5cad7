/*
 * Turns clicks in an envelope view into claim attempts. Every click is cancelled when the top
 * inventory's holder is a RedEnvelopeHolder, and only raw slot 13 asks the manager to claim for
 * the clicker. The result picks a config message key, and the view closes afterwards unless the
 * player had already claimed.
 */
package com.plugin.coinsandpoint.red;

import com.plugin.coinsandpoint.config.ConfigManager;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;

/** Receives claim clicks inside the red envelope open inventory. Cancels all clicks in that inventory. */
public final class RedEnvelopeListener implements Listener {
    private final RedEnvelopeManager manager;

    public RedEnvelopeListener(RedEnvelopeManager manager) {
        this.manager = manager;
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;
        // Testing the top inventory's holder means clicks in the player's own inventory below are
        // cancelled too while an envelope view is open.
        if (!(event.getView().getTopInventory().getHolder() instanceof RedEnvelopeHolder holder)) return;

        // Cancelling before the slot check stops items moving in any slot, including the ones that
        // do not claim.
        event.setCancelled(true);
        // Only the envelope item slot triggers a claim
        if (event.getRawSlot() != 13) {
            return;
        }

        RedEnvelopeManager.ClaimResult result = manager.claim(holder.getEnvelopeId(), player.getUniqueId());
        if (result.success()) {
            player.sendMessage(ConfigManager.getMsg("red-envelope-claimed")
                    .replace("%amount%", String.valueOf(result.amount())));
            player.closeInventory();
        } else {
            String key = switch (result.status()) {
                case ALREADY_CLAIMED -> "red-envelope-already-claimed";
                case SENDER -> "red-envelope-sender-forbidden";
                case NOT_ALLOWED -> "red-envelope-not-allowed";
                case EMPTY -> "red-envelope-empty";
                case BALANCE_LIMIT -> "red-envelope-balance-limit";
                // EXPIRED and any unlisted status share the expired message; SUCCESS never reaches
                // this switch because it is handled above.
                default -> "red-envelope-expired";
            };
            player.sendMessage(ConfigManager.getMsg(key));
            // ALREADY_CLAIMED leaves the view open, and every other failure closes it.
            if (result.status() != RedEnvelopeManager.ClaimStatus.ALREADY_CLAIMED) {
                player.closeInventory();
            }
        }
    }
}
