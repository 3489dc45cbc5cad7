/*
 * Tags a Bukkit inventory with the id of the envelope it shows, so the click handler can find the
 * envelope from the open view; getInventory returns null until setInventory is called.
 */
package com.plugin.coinsandpoint.red;

import java.util.UUID;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

/** Binds one opened inventory to one concrete envelope. */
public final class RedEnvelopeHolder implements InventoryHolder {
    private final UUID envelopeId;
    private Inventory inventory;

    public RedEnvelopeHolder(UUID envelopeId) {
        this.envelopeId = envelopeId;
    }

    public UUID getEnvelopeId() { return envelopeId; }
    public void setInventory(Inventory inventory) { this.inventory = inventory; }

    @Override
    public Inventory getInventory() {
        return inventory;
    }
}
