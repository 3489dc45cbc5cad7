// Stand-in of the Paper API (stubs/): only what CoinsAndPoint calls, not a Minecraft server.
package org.bukkit;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

/** The one server of the stand-in: its online players, plugin manager and scheduler. */
public class Server {
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();

    /** Called by the host when a player comes online. */
    public void addPlayer(Player player) {
        players.put(player.getName().toLowerCase(Locale.ROOT), player);
    }

    public Collection<? extends Player> getOnlinePlayers() {
        return List.copyOf(players.values());
    }

    public Player getPlayerExact(String name) {
        return players.get(name.toLowerCase(Locale.ROOT));
    }

    /** The exact name first, else the online player whose name starts with it, shortest first. */
    public Player getPlayer(String name) {
        Player found = getPlayerExact(name);
        if (found != null) {
            return found;
        }
        String prefix = name.toLowerCase(Locale.ROOT);
        for (Player player : players.values()) {
            if (player.getName().toLowerCase(Locale.ROOT).startsWith(prefix)
                    && (found == null || player.getName().length() < found.getName().length())) {
                found = player;
            }
        }
        return found;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }
}
