// Stand-in (not the real Bukkit API, not ObnoLix): only what ObnoLix calls.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.*;

/** A click on raw slot N of a view: the top inventory first, then the player's (9-35, then hotbar 0-8). */
public class InventoryClickEvent extends InventoryEvent implements Cancellable {
    private final int rawSlot;
    private final ClickType click;
    private boolean cancelled;

    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancel) { cancelled = cancel; }

    public InventoryClickEvent(InventoryView view, int rawSlot, ClickType click) {
        super(view);
        this.rawSlot = rawSlot;
        this.click = click;
    }

    public HumanEntity getWhoClicked() { return view.getPlayer(); }
    public int getRawSlot() { return rawSlot; }

    public int getSlot() {
        int s = rawSlot - view.getTopInventory().getSize();
        return s < 0 ? rawSlot : s < 27 ? s + 9 : s - 27;
    }

    public Inventory getClickedInventory() {
        // A negative raw slot gives the top inventory here; Bukkit gives null for outside clicks.
        return rawSlot < view.getTopInventory().getSize() ? view.getTopInventory() : view.getBottomInventory();
    }

    public ItemStack getCurrentItem() {
        Inventory inv = getClickedInventory();
        int s = getSlot();
        return s >= 0 && s < inv.getSize() ? inv.getItem(s) : null;
    }

    public boolean isLeftClick() { return click.isLeftClick(); }
    public boolean isRightClick() { return click.isRightClick(); }
    public boolean isShiftClick() { return click.isShiftClick(); }
}
