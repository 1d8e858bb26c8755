/*
 * Keeps reinforced blocks out of both entity and block explosions. When explosions.enabled is on,
 * each reinforcement hit loses explosions.damage health instead. A reinforcement brought to zero
 * or below is deleted and its block broken naturally; otherwise the new health is saved and shown
 * in a damage hologram. With explosions.ignore-wind-charges on, wind charges skip all of this.
 */
package com.obnolix.listeners;

import com.obnolix.ObnoLix;
import com.obnolix.models.Reinforcement;
import com.obnolix.util.Msg;

import java.util.Iterator;
import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.entity.EntityExplodeEvent;

public class ExplosionListener implements Listener {
    private final ObnoLix plugin;

    public ExplosionListener(ObnoLix plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onEntityExplode(EntityExplodeEvent event) {
        if (plugin.getConfig().getBoolean("explosions.ignore-wind-charges", true)) {
            if (event.getEntity() != null) {
                String type = event.getEntity().getType().name();
                if (type.equals("WIND_CHARGE") || type.equals("BREEZE_WIND_CHARGE")) {
                    // Returning here leaves the block list untouched, so reinforced blocks are not
                    // taken out of a wind charge's block list.
                    return;
                }
            }
        }
        handleExplosion(event.blockList());
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onBlockExplode(BlockExplodeEvent event) {
        handleExplosion(event.blockList());
    }

    private void handleExplosion(List<Block> blocks) {
        boolean damageEnabled = plugin.getConfig().getBoolean("explosions.enabled", true);
        int explosionDamage = plugin.getConfig().getInt("explosions.damage", 2);

        Iterator<Block> it = blocks.iterator();
        while (it.hasNext()) {
            Block b = it.next();
            Reinforcement r = plugin.getReinforcementManager().get(b);
            if (r != null) {
                // Removed from the list before the damage check, so the explosion itself never
                // breaks a reinforced block, even with damage disabled.
                it.remove();
                
                if (!damageEnabled) continue;
                
                // Example: health 5 with damage 2 leaves 3 and a hologram reading 3 of the
                // material's maximum; at health 2 or less the reinforcement is removed.
                r.health -= explosionDamage;
                if (r.health <= 0) {
                    plugin.getReinforcementManager().removeReinforcement(r.location);
                    plugin.getHologramManager().removeHologram(b.getLocation());
                    // The block is broken only after its reinforcement and hologram are gone.
                    b.breakNaturally();
                } else {
                    plugin.getReinforcementManager().saveReinforcement(r);
                    int maxHp = plugin.getReinforcementManager().getHealthForMaterial(r.material);
                    String format = plugin.getConfig().getString("holograms.format", "&c&l🛡 &f%hp%&7/&c%max% HP");
                    String holoText = Msg.transform(format, "%hp%", String.valueOf(r.health), "%max%", String.valueOf(maxHp));
                    plugin.getHologramManager().showDamageHologram(b.getLocation(), holoText);
                }
            }
        }
    }
}
