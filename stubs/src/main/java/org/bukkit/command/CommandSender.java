// Stand-in of the Paper API (stubs/): only what CoinsAndPoint calls, not a Minecraft server.
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;

import org.bukkit.Server;

public interface CommandSender extends Audience {
    void sendMessage(String message);

    boolean hasPermission(String name);

    String getName();

    Server getServer();
}
