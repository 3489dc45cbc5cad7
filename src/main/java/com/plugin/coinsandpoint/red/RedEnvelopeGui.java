/*
 * Builds a three-row view owned by a RedEnvelopeHolder that carries the envelope id, titles it
 * with the sender's name, and shows it to the player.
 */
package com.plugin.coinsandpoint.red;

import com.plugin.coinsandpoint.config.ConfigManager;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/** Opens the claim view of one envelope, with its claim button at slot 13, where RedEnvelopeListener claims. */
public final class RedEnvelopeGui {
    private RedEnvelopeGui() {
    }

    public static void open(Player player, RedEnvelope envelope) {
        RedEnvelopeHolder holder = new RedEnvelopeHolder(envelope.getId());
        Inventory inventory = Bukkit.createInventory(holder, 27, Component.text(envelope.getSenderName()));
        // createInventory needs the holder, so the holder can only be given the new inventory
        // afterwards.
        holder.setInventory(inventory);

        ItemStack button = new ItemStack(Material.RED_WOOL);
        ItemMeta meta = button.getItemMeta();
        // Section-sign colour codes in the configured text become component formatting.
        meta.displayName(LegacyComponentSerializer.legacySection()
                .deserialize(ConfigManager.getMsg("red-envelope-button")));
        button.setItemMeta(meta);
        // Slot 13 is the centre of the 27 slots.
        inventory.setItem(13, button);
        player.openInventory(inventory);
    }
}
