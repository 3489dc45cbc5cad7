// Console stand-in server (stubs/): loads the plugin that plugin.yml names and runs it from typed
// lines; not a Minecraft server.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Lines: {@code join NAME}, {@code op NAME}, {@code NAME /command args}, {@code NAME tab /command args},
 * {@code NAME click SLOT}, {@code tick N} and {@code stop}.
 */
public final class ConsoleServer {
    private final Server server = new Server();
    private final File dataFolder;
    private final PrintStream out;
    private JavaPlugin plugin;

    public ConsoleServer(File dataFolder, PrintStream out) {
        this.dataFolder = dataFolder;
        this.out = out;
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%6$s%n");
        ConsoleServer console = new ConsoleServer(new File("run/plugins/CoinsAndPoint"),
                new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        console.enable();
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = input.readLine(); line != null; line = input.readLine()) {
            try {
                if (!console.run(line)) {
                    break;
                }
            } catch (RuntimeException exception) {
                exception.printStackTrace();
            }
        }
        console.disable();
    }

    /** Reads plugin.yml from the class path, creates the main class it names and enables it. */
    public void enable() throws IOException, ReflectiveOperationException {
        Bukkit.setServer(server);
        YamlConfiguration description;
        try (InputStream stream = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            description = YamlConfiguration.loadConfiguration(new InputStreamReader(stream, StandardCharsets.UTF_8));
        }
        plugin = (JavaPlugin) Class.forName(description.getString("main")).getDeclaredConstructor().newInstance();
        plugin.init(server, dataFolder, description);
        // Only onEnable is called here; a Paper server calls onLoad first and loads each plugin
        // with a class loader of its own, not from the class path.
        plugin.onEnable();
    }

    public void disable() {
        plugin.onDisable();
    }

    /** Runs one line; false when the line is stop. */
    public boolean run(String line) throws InterruptedException {
        String[] words = line.split(" ", 2);
        String rest = words.length > 1 ? words[1] : "";
        switch (words[0]) {
            case "stop" -> {
                return false;
            }
            case "join" -> server.addPlayer(new Player(server, rest,
                    UUID.nameUUIDFromBytes(("OfflinePlayer:" + rest).getBytes(StandardCharsets.UTF_8)), out));
            case "op" -> {
                Player player = online(rest);
                if (player != null) {
                    player.setOp(true);
                }
            }
            // Time passes only when a tick line is typed, so timers stay still between lines; a
            // Paper server ticks by itself, twenty times a second.
            case "tick" -> server.getScheduler().tick(Long.parseLong(rest));
            default -> act(online(words[0]), rest);
        }
        return true;
    }

    private Player online(String name) {
        Player player = server.getPlayerExact(name);
        if (player == null) {
            out.println("No player online named " + name);
        }
        return player;
    }

    private void act(Player player, String action) {
        if (player == null) {
            return;
        }
        if (action.startsWith("/")) {
            command(player, action.substring(1), false);
        } else if (action.startsWith("tab /")) {
            command(player, action.substring(5), true);
        } else if (action.startsWith("click ") && player.getOpenInventory() != null) {
            server.getPluginManager().callEvent(new InventoryClickEvent(player.getOpenInventory(),
                    Integer.parseInt(action.substring(6))));
        } else {
            out.println("Cannot do: " + action);
        }
    }

    /** Splits on single spaces; a tab completion keeps a trailing empty argument, as in the game. */
    private void command(Player player, String text, boolean tab) {
        String[] words = text.split(" ", tab ? -1 : 0);
        PluginCommand command = plugin.getCommand(words[0]);
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        if (command == null) {
            out.println("Unknown command: /" + words[0]);
        } else if (tab) {
            out.println("[" + player.getName() + "] tab: " + String.join(", ", command.tabComplete(player, words[0], args)));
        } else {
            command.execute(player, words[0], args);
        }
    }
}
