// Stand-in (not the real Bukkit API, not ObnoLix): only what ObnoLix calls.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public class PlayerInventory extends Inventory {
    /**
     * 36 slots only; Bukkit's player inventory has 41, with armour and off-hand.
     */
    public PlayerInventory(HumanEntity owner) { super(owner, 36, "Inventory"); }
}
