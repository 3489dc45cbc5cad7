// Stand-in of the Paper API (stubs/): only what CoinsAndPoint calls, not a Minecraft server.
package org.bukkit.command;

import java.util.List;

public interface TabCompleter {
    List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args);
}
