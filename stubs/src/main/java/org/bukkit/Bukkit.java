// Stand-in of the Paper API (stubs/): only what CoinsAndPoint calls, not a Minecraft server.
package org.bukkit;

import java.util.Collection;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public final class Bukkit {
    private static Server server;

    private Bukkit() {
    }

    /** Set by the host before it enables a plugin. */
    public static void setServer(Server server) {
        Bukkit.server = server;
    }

    public static Collection<? extends Player> getOnlinePlayers() {
        return server.getOnlinePlayers();
    }

    public static Player getPlayerExact(String name) {
        return server.getPlayerExact(name);
    }

    public static Inventory createInventory(InventoryHolder owner, int size, Component title) {
        // Any size accepted; Paper wants multiples of 9.
        return new Inventory(owner, size, title);
    }
}
