// Stand-in (not the real Bukkit API, not ObnoLix): only what ObnoLix calls.
package org.bukkit.inventory;

import java.util.HashMap;

public class Inventory {
    private final InventoryHolder holder;
    private final ItemStack[] items;
    final String title;

    public Inventory(InventoryHolder holder, int size, String title) {
        this.holder = holder;
        this.items = new ItemStack[size];
        this.title = title;
    }

    public InventoryHolder getHolder() { return holder; }
    public int getSize() { return items.length; }
    public ItemStack getItem(int slot) { return items[slot]; }

    public void setItem(int slot, ItemStack item) {
        // The given stack itself is stored in the slot, where Bukkit stores a copy.
        items[slot] = item == null || item.getType().isAir() ? null : item;
    }

    public ItemStack[] getContents() { return items.clone(); }

    public void clear() { java.util.Arrays.fill(items, null); }

    /** Fills stacks of the same item up to 64, then empty slots; returns what did not fit. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... add) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int a = 0; a < add.length; a++) {
            ItemStack it = add[a];
            int n = it.getAmount();
            for (int i = 0; i < items.length && n > 0; i++) {
                if (items[i] != null && items[i].isSimilar(it)) {
                    // This always caps a slot at 64, while Bukkit uses each material's own stack
                    // limit.
                    int k = Math.max(0, Math.min(n, 64 - items[i].getAmount()));
                    items[i].setAmount(items[i].getAmount() + k);
                    n -= k;
                }
            }
            for (int i = 0; i < items.length && n > 0; i++) {
                if (items[i] == null) {
                    items[i] = it.clone();
                    items[i].setAmount(Math.min(n, 64));
                    n -= items[i].getAmount();
                }
            }
            if (n > 0) {
                ItemStack rest = it.clone();
                rest.setAmount(n);
                left.put(a, rest);
            }
        }
        return left;
    }
}
