/*
 * Extends reinforcements to automated access. Inventory moves may not take items out of a
 * reinforced container unless the destination is a container reinforced by the same group.
 * Redstone may not raise the current of a reinforced openable block, so doors and trapdoors cannot
 * be opened by power.
 */
package com.obnolix.listeners;

import com.obnolix.ObnoLix;
import com.obnolix.models.Reinforcement;
import com.obnolix.util.BlockUtil;

import org.bukkit.block.Block;
import org.bukkit.block.Container;
import org.bukkit.block.DoubleChest;
import org.bukkit.block.data.Openable;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockRedstoneEvent;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.inventory.InventoryHolder;

public class ProtectionListener implements Listener {
    private final ObnoLix plugin;

    public ProtectionListener(ObnoLix plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onInventoryMove(InventoryMoveItemEvent event) {
        // Checks the other half too, so a double chest is protected when either half is
        // reinforced. A double chest's inventory is held by the DoubleChest, so its left half is
        // looked at.
        InventoryHolder source = event.getSource().getHolder() instanceof DoubleChest dc ? dc.getLeftSide() : event.getSource().getHolder();
        // Sources that are not block containers, such as minecart inventories, are not checked.
        if (source instanceof Container container) {
            Block sourceBlock = container.getBlock();
            Reinforcement r = plugin.getReinforcementManager().get(sourceBlock);
            if (r == null) {
                Block otherHalf = BlockUtil.getOtherHalf(sourceBlock);
                if (otherHalf != null) r = plugin.getReinforcementManager().get(otherHalf);
            }
            if (r != null) {
                InventoryHolder dest = event.getDestination().getHolder() instanceof DoubleChest dc ? dc.getLeftSide() : event.getDestination().getHolder();
                if (dest instanceof Container destContainer) {
                    Block destBlock = destContainer.getBlock();
                    Reinforcement rDest = plugin.getReinforcementManager().get(destBlock);
                    // Group names compare case-insensitively; an unreinforced destination, or one
                    // reinforced by another group, blocks the move.
                    if (rDest == null || !rDest.groupName.equalsIgnoreCase(r.groupName)) {
                        event.setCancelled(true);
                    }
                } else {
                    // Any destination that is not a block container, such as a hopper minecart, is
                    // refused.
                    event.setCancelled(true);
                }
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onRedstone(BlockRedstoneEvent event) {
        Block block = event.getBlock();
        if (block.getBlockData() instanceof Openable) {
            Reinforcement r = plugin.getReinforcementManager().get(block);
            if (r == null) {
                Block otherHalf = BlockUtil.getOtherHalf(block);
                if (otherHalf != null) r = plugin.getReinforcementManager().get(otherHalf);
            }
            if (r != null) {
                if (event.getNewCurrent() > 0) {
                    // Holding the old current stops rising power from switching the block, while
                    // falling power still goes through. Old 0 and new 15 stays 0; old 15 and new 0
                    // is allowed.
                    event.setNewCurrent(event.getOldCurrent());
                }
            }
        }
    }
}
