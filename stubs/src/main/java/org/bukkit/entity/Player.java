// Stand-in of the Paper API (stubs/): only what CoinsAndPoint calls, not a Minecraft server.
package org.bukkit.entity;

import java.io.PrintStream;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/** An online player whose messages and inventory views are printed as [NAME] lines. */
public class Player implements HumanEntity, CommandSender {
    private final Server server;
    private final String name;
    private final UUID uuid;
    private final PrintStream out;
    private boolean op;
    private InventoryView view;

    public Player(Server server, String name, UUID uuid, PrintStream out) {
        this.server = server;
        this.name = name;
        this.uuid = uuid;
        this.out = out;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    /** An operator holds every permission; nobody else holds any. */
    @Override
    public boolean hasPermission(String permission) {
        return op;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Server getServer() {
        return server;
    }

    /** The view open to this player, or null. */
    public InventoryView getOpenInventory() {
        return view;
    }

    @Override
    public void sendMessage(String message) {
        // Section-sign colour codes are dropped from the printed text; on Paper they colour the
        // chat.
        out.println("[" + name + "] " + message.replaceAll("§.", ""));
    }

    @Override
    public void sendMessage(Component message) {
        ClickEvent click = message.clickEvent();
        sendMessage(plain(message) + (click == null ? "" : " <click: " + click.value() + ">"));
    }

    @Override
    public InventoryView openInventory(Inventory inventory) {
        // Opening and closing fire no InventoryOpenEvent or InventoryCloseEvent here, unlike
        // Paper, so listeners for them never run.
        closeInventory();
        StringBuilder line = new StringBuilder("opens inventory \"" + plain(inventory.getTitle()) + "\":");
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item != null) {
                Component itemName = item.getItemMeta().displayName();
                line.append(" ").append(slot).append("=").append(itemName == null ? item.getType() : plain(itemName));
            }
        }
        sendMessage(line.toString());
        view = new InventoryView(this, inventory);
        return view;
    }

    @Override
    public void closeInventory() {
        if (view != null) {
            view = null;
            sendMessage("closes inventory");
        }
    }

    private static String plain(Component component) {
        return LegacyComponentSerializer.legacySection().serialize(component);
    }
}
