package com.obnolix.listeners;

import com.obnolix.ObnoLix;
import com.obnolix.managers.ReinforcementManager;
import com.obnolix.models.PlayerState;
import com.obnolix.util.Msg;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;

/**
 * Registers gold blocks placed in acid mode as acid, and auto-reinforces freshly placed blocks, charging at placement and cancelling the place when the
 * player cannot pay.
 */
public class BlockPlaceListener implements Listener {
    private final ObnoLix plugin;

    public BlockPlaceListener(ObnoLix plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onPlace(BlockPlaceEvent event) {
        Player player = event.getPlayer();
        PlayerState state = plugin.getPlayerStateManager().get(player);

        if (state.mode == PlayerState.Mode.ACID && event.getBlockPlaced().getType() == Material.GOLD_BLOCK) {
            plugin.getAcidManager().addAcid(event.getBlockPlaced());
            Msg.send(player, "&2Acid block placed.");
        }

        if (!state.autoReinforce) return;

        boolean requireGroup = plugin.getConfig().getBoolean("reinforcements.require-group", true);
        String groupToUse = state.activeGroup;

        if (groupToUse == null) {
            if (requireGroup) {
                String msg = plugin.getConfig().getString("messages.group-required", "&cYou must be in a group to do this.");
                Msg.send(player, msg);
                // Placement is blocked outright rather than left unreinforced.
                event.setCancelled(true);
                return;
            } else {
                groupToUse = state.personalGroup != null ? state.personalGroup : plugin.getGroupManager().getOrCreatePersonalGroup(player.getUniqueId()).name;
                state.activeGroup = groupToUse;
            }
        }

        ReinforcementManager rm = plugin.getReinforcementManager();
        // Payment is taken now, before the delayed task; if the block is gone by then, the
        // material is not returned.
        Material paymentMat = rm.processPayment(player, state.activeMaterial);
        
        if (paymentMat != null) {
            Block block = event.getBlockPlaced();
            final String finalGroup = groupToUse; // Need final for scheduler
            // Reinforce on the next tick, once the placed block is in the world
            Bukkit.getScheduler().runTask(plugin, () -> {
                // The block may have been removed or cancelled by a later listener before the task
                // runs.
                if (block.getType() != Material.AIR) {
                    rm.reinforce(block, player, finalGroup, paymentMat);
                }
            });
        } else {
            event.setCancelled(true);
            String msg = plugin.getConfig().getString("messages.not-enough-material", "&cYou need a valid reinforcement material in your inventory or /wallet!");
            Msg.send(player, Msg.transform(msg, "%material%", state.activeMaterial != null ? state.activeMaterial.name() : "ANY"));
        }
    }
}
