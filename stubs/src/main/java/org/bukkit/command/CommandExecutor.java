// Stand-in of the Paper API (stubs/): only what CoinsAndPoint calls, not a Minecraft server.
package org.bukkit.command;

public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
