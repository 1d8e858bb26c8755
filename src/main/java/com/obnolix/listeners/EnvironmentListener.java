/*
 * Cancels piston pushes and pulls, block burning and entity block changes when an affected block
 * has a reinforcement in the reinforcement manager. For pistons every moved block is checked, so
 * one reinforced block stops the whole piston. Burning and entity changes check only the single
 * block involved. All handlers run at HIGH and skip events that are already cancelled.
 */
package com.obnolix.listeners;

import com.obnolix.ObnoLix;

import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBurnEvent;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.BlockPistonRetractEvent;
import org.bukkit.event.entity.EntityChangeBlockEvent;

/**
 * Keeps pistons, fire and mobs from moving, burning or changing reinforced blocks.
 */
public class EnvironmentListener implements Listener {
    private final ObnoLix plugin;

    public EnvironmentListener(ObnoLix plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onPistonExtend(BlockPistonExtendEvent event) {
        if (anyReinforced(event.getBlocks())) event.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onPistonRetract(BlockPistonRetractEvent event) {
        if (anyReinforced(event.getBlocks())) event.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onBurn(BlockBurnEvent event) {
        if (plugin.getReinforcementManager().get(event.getBlock()) != null) event.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onEntityChangeBlock(EntityChangeBlockEvent event) {
        if (plugin.getReinforcementManager().get(event.getBlock()) != null) event.setCancelled(true);
    }

    /**
     * Returns at the first reinforced block; an empty list, such as a piston moving nothing, gives
     * false.
     */
    private boolean anyReinforced(List<Block> blocks) {
        for (Block b : blocks) {
            if (plugin.getReinforcementManager().get(b) != null) return true;
        }
        return false;
    }
}
