/*
 * Checks Towns and Nations territory before reinforcing. A left-click on a block in reinforce
 * mode, or a block placement with auto-reinforce on, is cancelled unless mayReinforce allows it.
 * Both handlers run at NORMAL priority and skip events that are already cancelled. mayReinforce
 * looks up the block's territory through the TanAPI claim manager. With no territory it follows
 * the wilderness config flag; inside one it allows members, or anyone when the foreign-town flag
 * is set. Both flags default to false, and each refusal tells the player why.
 */
package com.obnolix.hooks;

import com.obnolix.ObnoLix;
import com.obnolix.models.PlayerState;
import com.obnolix.util.Msg;

import java.util.Optional;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.tan.api.TanAPI;
import org.tan.api.interfaces.TanTerritory;

/**
 * Stops reinforcing (manual or auto) in the wilderness or in another town's territory, unless the
 * config allows it. Runs before the HIGH listeners, which skip cancelled events, so nothing is
 * charged.
 */
public class TownsHookListener implements Listener {
    private final ObnoLix plugin;

    public TownsHookListener(ObnoLix plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onInteract(PlayerInteractEvent event) {
        // Only main-hand left-clicks on a non-air block are checked; every other interaction
        // passes untouched.
        if (event.getHand() != EquipmentSlot.HAND || event.getAction() != Action.LEFT_CLICK_BLOCK) return;
        Block block = event.getClickedBlock();
        if (block == null || block.getType() == Material.AIR) return;
        Player player = event.getPlayer();
        if (plugin.getPlayerStateManager().get(player).mode != PlayerState.Mode.REINFORCE) return;
        if (!mayReinforce(player, block)) event.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onPlace(BlockPlaceEvent event) {
        Player player = event.getPlayer();
        if (!plugin.getPlayerStateManager().get(player).autoReinforce) return;
        if (!mayReinforce(player, event.getBlockPlaced())) event.setCancelled(true);
    }

    private boolean mayReinforce(Player player, Block block) {
        Optional<TanTerritory> territory = TanAPI.getInstance().getClaimManager().getTerritoryOfBlock(block);
        if (territory.isEmpty()) {
            if (plugin.getConfig().getBoolean("hooks.towns-and-nations.allow-wilderness-reinforce", false)) return true;
            Msg.send(player, "&cYou cannot reinforce in the wilderness.");
            return false;
        }
        // Membership is a UUID match against the territory's member list.
        boolean member = territory.get().getMembers().stream()
            .anyMatch(p -> p.getUUID().equals(player.getUniqueId()));
        if (member || plugin.getConfig().getBoolean("hooks.towns-and-nations.allow-foreign-town-reinforce", false)) return true;
        Msg.send(player, "&cYou cannot reinforce in a territory you are not a member of.");
        return false;
    }
}
