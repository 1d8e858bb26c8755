package com.obnolix.listeners;

import com.obnolix.ObnoLix;
import com.obnolix.managers.ReinforcementManager;
import com.obnolix.models.Group;
import com.obnolix.models.GroupPermission;
import com.obnolix.models.PlayerState;
import com.obnolix.util.Msg;

import java.util.Optional;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.inventory.ItemStack;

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

        // As on the click path, reinforcing for a group needs its REINFORCE permission.
        Optional<Group> gOpt = plugin.getGroupManager().getGroup(groupToUse);
        if (gOpt.isPresent() && !plugin.getGroupManager().hasPermission(gOpt.get(), player.getUniqueId(), GroupPermission.REINFORCE)) {
            Msg.send(player, "&cYou do not have permission to reinforce for group " + gOpt.get().name);
            event.setCancelled(true);
            return;
        }

        ReinforcementManager rm = plugin.getReinforcementManager();
        // Payment is taken now, before the delayed task; if the block is gone by then, the
        // material is not returned. Creative pays nothing and uses STONE when no material is
        // chosen, as on the click path.
        Material paymentMat = player.getGameMode() == GameMode.CREATIVE
            ? (state.activeMaterial != null ? state.activeMaterial : Material.STONE)
            : rm.processPayment(player, state.activeMaterial);
        
        if (paymentMat != null) {
            Block block = event.getBlockPlaced();
            final String finalGroup = groupToUse; // Need final for scheduler
            // Reinforce on the next tick, once the placed block is in the world
            Bukkit.getScheduler().runTask(plugin, () -> {
                // The block may have been removed before the task runs. A placement cancelled by a
                // later listener is not reinforced, and what was paid for it goes back.
                if (event.isCancelled()) {
                    if (player.getGameMode() != GameMode.CREATIVE) player.getInventory().addItem(new ItemStack(paymentMat));
                } else if (block.getType() != Material.AIR) {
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
