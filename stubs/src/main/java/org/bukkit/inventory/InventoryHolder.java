// Stand-in (not the real Bukkit API, not ObnoLix): only what ObnoLix calls.
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}
