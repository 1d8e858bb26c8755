// Stand-in (not the real Bukkit API, not ObnoLix): only what ObnoLix calls.
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.inventory.*;

/** The state of a chest, barrel, hopper or furnace; its inventory's holder is this object. */
public class Container extends BlockState implements InventoryHolder {
    private final Inventory inventory;

    public Container(Block block, Material type, int size) {
        super(block, type);
        inventory = new Inventory(this, size, type.name());
    }

    public Inventory getInventory() { return inventory; }
}
