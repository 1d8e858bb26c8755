package com.obnolix.listeners;

import com.obnolix.ObnoLix;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryCloseEvent;

/**
 * Saves a player's wallet when they close it.
 */
public class WalletListener implements Listener {
    private final ObnoLix plugin;

    public WalletListener(ObnoLix plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onClose(InventoryCloseEvent event) {
        if (!(event.getPlayer() instanceof Player player)) return;
        // Compared by identity with the loaded wallet, so closing other inventories loads nothing.
        if (plugin.getWalletManager().isWallet(player.getUniqueId(), event.getInventory())) {
            plugin.getWalletManager().saveWallet(player.getUniqueId(), event.getInventory());
        }
    }
}
