// Stand-in (not the real Bukkit API, not ObnoLix): only what ObnoLix calls.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import org.bukkit.*;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.*;
import standin.Host;

/**
 * Every player gets the name-based UUID an offline-mode server uses. getOpenInventory can be null
 * here, whereas Bukkit always returns a view, the player's own one when nothing else is open.
 */
public class HumanEntity extends Entity implements InventoryHolder {
    private final String name;
    private final PlayerInventory inventory = new PlayerInventory(this);
    private GameMode gameMode = GameMode.SURVIVAL;
    private InventoryView view;

    protected HumanEntity(String name, Location location) {
        super(EntityType.PLAYER, location,
                UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
        this.name = name;
    }

    public String getName() { return name; }
    public PlayerInventory getInventory() { return inventory; }
    public GameMode getGameMode() { return gameMode; }
    public void setGameMode(GameMode mode) { gameMode = mode; }

    /** The open view (chest, GUI), or null while only the player's own inventory is shown. */
    public InventoryView getOpenInventory() { return view; }

    public InventoryView openInventory(Inventory inv) {
        closeInventory();
        view = new InventoryView(this, inv);
        Host.get().print("* " + name + " opens \"" + Host.strip(view.getTitle()) + "\"" + Host.slots(inv));
        return view;
    }

    public void closeInventory() {
        InventoryView v = view;
        if (v != null) {
            Host.get().callEvent(new InventoryCloseEvent(v));
            view = null;
            Host.get().print("* " + name + " closes \"" + Host.strip(v.getTitle()) + "\"");
        }
    }
}
