/*
 * Decides what happens when a player breaks a reinforced block. A player with the group's BYPASS
 * permission, or a creative player holding obnolix.bypass, removes the reinforcement and the
 * reinforcement on the block's other half, and outside creative gets the materials back as drops
 * when refund-material is on. Anyone else has the break cancelled and the reinforcement damaged
 * through the ReinforcementManager instead. The block only breaks once damageReinforcement reports
 * it destroyed; otherwise the player is told the remaining and maximum health.
 */
package com.obnolix.listeners;

import com.obnolix.ObnoLix;
import com.obnolix.managers.ReinforcementManager;
import com.obnolix.models.Group;
import com.obnolix.models.GroupPermission;
import com.obnolix.models.Reinforcement;
import com.obnolix.util.BlockUtil;
import com.obnolix.util.Msg;

import java.util.Optional;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.inventory.ItemStack;

public class BlockBreakListener implements Listener {
    private final ObnoLix plugin;

    public BlockBreakListener(ObnoLix plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onBreak(BlockBreakEvent event) {
        Block block = event.getBlock();
        Player player = event.getPlayer();
        ReinforcementManager rm = plugin.getReinforcementManager();
        
        Reinforcement r = rm.get(block);
        // Unreinforced blocks are left to the normal break and nothing below runs.
        if (r == null) return;

        Optional<Group> gOpt = plugin.getGroupManager().getGroup(r.groupName);
        // If the reinforcing group no longer resolves, group bypass is false and only the admin
        // path can remove the reinforcement.
        boolean canBypassGroup = gOpt.isPresent() && plugin.getGroupManager().hasPermission(gOpt.get(), player.getUniqueId(), GroupPermission.BYPASS);
        // Admin bypass needs both the permission and creative mode, so outside creative a
        // permission holder is treated like anyone else.
        boolean adminBypass = player.hasPermission("obnolix.bypass") && player.getGameMode() == GameMode.CREATIVE;
        
        if (canBypassGroup || adminBypass) {
            Block otherHalf = BlockUtil.getOtherHalf(block);
            // The other half's reinforcement is read before anything is removed, so its material
            // is still known for the refund.
            Reinforcement rOther = otherHalf != null ? rm.get(otherHalf) : null;
            if (player.getGameMode() != GameMode.CREATIVE) {
                boolean refund = plugin.getConfig().getBoolean("refund-material", true);
                if (refund && r.material != null && r.material != Material.AIR) {
                    block.getWorld().dropItemNaturally(block.getLocation(), new ItemStack(r.material));
                    // The other half's material is refunded too.
                    if (rOther != null) {
                        block.getWorld().dropItemNaturally(otherHalf.getLocation(), new ItemStack(rOther.material));
                    }
                }
            }
            // The other half's reinforcement goes with this one's, refunded or not.
            if (rOther != null) rm.removeReinforcement(rOther.location);
            rm.removeReinforcement(r.location);
            plugin.getHologramManager().removeHologram(block.getLocation());
            // Returning without cancelling lets the event break the block normally.
            return;
        }

        // Cancelled first so the block stays in place unless damage destroys the reinforcement
        // below.
        event.setCancelled(true);
        // The boolean result chooses between breaking the block and reporting the remaining
        // health.
        boolean destroyed = rm.damageReinforcement(block, r);
        if (destroyed) {
            Msg.send(player, plugin.getConfig().getString("messages.broken", "&cReinforcement destroyed!"));
            // breakNaturally breaks the block and drops its items, even though the event itself
            // was cancelled.
            block.breakNaturally();
        } else {
            String msg = plugin.getConfig().getString("messages.damage-dealt", "&cReinforcement damaged! &e%hp%/%max% HP left.");
            // The maximum shown is the full health for the reinforcement's material, so with
            // health 3 and a material worth 10 the message reads 3/10.
            int maxHp = rm.getHealthForMaterial(r.material);
            Msg.send(player, Msg.transform(msg, "%hp%", String.valueOf(r.health), "%max%", String.valueOf(maxHp)));
        }
    }
}
