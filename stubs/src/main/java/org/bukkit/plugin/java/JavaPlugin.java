// Stand-in of the Paper API (stubs/): only what CoinsAndPoint calls, not a Minecraft server.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private Server server;
    private File dataFolder;
    private Logger logger;
    private FileConfiguration config;

    /** Called by the host before onEnable, with the plugin's plugin.yml. */
    public final void init(Server server, File dataFolder, ConfigurationSection description) {
        this.server = server;
        this.dataFolder = dataFolder;
        // A plain logger named after the plugin; Paper's plugin logger also puts that name in
        // front of each message.
        this.logger = Logger.getLogger(description.getString("name"));
        ConfigurationSection declared = description.getConfigurationSection("commands");
        if (declared != null) {
            declared.getKeys(false).forEach(name -> commands.put(name, new PluginCommand()));
        }
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    /** Null for a command that plugin.yml does not declare. */
    public PluginCommand getCommand(String name) {
        return commands.get(name);
    }

    public InputStream getResource(String filename) {
        return getClass().getClassLoader().getResourceAsStream(filename);
    }

    /** Copies the bundled config.yml into the data folder, only when none is there. */
    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) {
            return;
        }
        try (InputStream stream = getResource("config.yml")) {
            Files.createDirectories(dataFolder.toPath());
            Files.copy(stream, file.toPath());
        } catch (IOException exception) {
            logger.log(Level.SEVERE, "Could not save " + file, exception);
        }
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            // This loads the file without defaults, unlike Paper, which sets the bundled
            // config.yml as the defaults, so keys missing from the saved file read as unset here.
            config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
        }
        return config;
    }

    public void saveConfig() {
        File file = new File(dataFolder, "config.yml");
        try {
            getConfig().save(file);
        } catch (IOException exception) {
            logger.log(Level.SEVERE, "Could not save config to " + file, exception);
        }
    }

    public File getDataFolder() {
        return dataFolder;
    }

    public Logger getLogger() {
        return logger;
    }

    public Server getServer() {
        return server;
    }
}
