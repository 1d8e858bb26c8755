// Stand-in (not the real Bukkit API, not ObnoLix): only what ObnoLix calls.
package org.bukkit.block;

import org.bukkit.inventory.*;

/** Both halves of a double chest: the holder of their joined inventory (the left half's slots, then the right's). */
public class DoubleChest implements InventoryHolder {
    private final Container left;
    private final Inventory inventory;

    public DoubleChest(Container left, Container right) {
        this.left = left;
        Inventory l = left.getInventory(), r = right.getInventory();
        inventory = new Inventory(this, l.getSize() + r.getSize(), "Large Chest");
        // Filled once here. Bukkit's joined inventory follows both halves.
        for (int i = 0; i < l.getSize(); i++) inventory.setItem(i, l.getItem(i));
        for (int i = 0; i < r.getSize(); i++) inventory.setItem(l.getSize() + i, r.getItem(i));
    }

    public InventoryHolder getLeftSide() { return left; }
    public Inventory getInventory() { return inventory; }
}
