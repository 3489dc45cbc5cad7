// Stand-in of the Paper API (stubs/): only what CoinsAndPoint calls, not a Minecraft server.
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}
