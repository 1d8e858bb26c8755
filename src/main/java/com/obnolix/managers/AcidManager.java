/*
 * Tracks acid blocks by world and position, and on each call to tick lets every acid block that is
 * still gold wear down one reinforced block beside it. addAcid and removeAcid only edit the shared
 * map. tick reads that map, asks the ReinforcementManager for the reinforcement on each neighbour
 * and saves the lowered health. When the health reaches zero it removes the reinforcement and its
 * hologram, breaks the block and turns the acid to air. The map is concurrent, so adds and removes
 * made while tick iterates do not throw.
 */
package com.obnolix.managers;

import com.obnolix.ObnoLix;
import com.obnolix.models.BlockKey;
import com.obnolix.models.Reinforcement;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;

public class AcidManager {
    private final ObnoLix plugin;
    private final ReinforcementManager reinforcementManager;
    /**
     * The key is the block position and the value is the time the block was added, in
     * milliseconds. Adding the same block again only replaces the time, so a block is never
     * tracked twice.
     */
    private final Map<BlockKey, Long> acidBlocks = new ConcurrentHashMap<>();

    public AcidManager(ObnoLix plugin, ReinforcementManager rm) {
        this.plugin = plugin;
        this.reinforcementManager = rm;
    }

    public void addAcid(Block block) {
        BlockKey key = new BlockKey(block.getWorld().getUID(), block.getX(), block.getY(), block.getZ());
        acidBlocks.put(key, System.currentTimeMillis());
    }

    public void removeAcid(Block block) {
        BlockKey key = new BlockKey(block.getWorld().getUID(), block.getX(), block.getY(), block.getZ());
        acidBlocks.remove(key);
    }

    public void tick() {
        Iterator<Map.Entry<BlockKey, Long>> it = acidBlocks.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<BlockKey, Long> entry = it.next();
            BlockKey key = entry.getKey();
            
            World w = plugin.getServer().getWorld(key.world);
            // A world that is not loaded is skipped, but its entry is kept, so that acid resumes
            // once the world is back.
            if (w == null) continue;
            Block acidBlock = w.getBlockAt(key.x, key.y, key.z);
            
            // Acid that was mined or replaced is dropped here, so removeAcid is not the only way
            // an entry leaves the map.
            if (acidBlock.getType() != Material.GOLD_BLOCK) {
                it.remove();
                continue;
            }

            // Only the six touching blocks count; the first reinforced one in this order takes
            // damage.
            for (BlockFace face : new BlockFace[] {BlockFace.UP, BlockFace.DOWN, BlockFace.NORTH, BlockFace.EAST, BlockFace.SOUTH, BlockFace.WEST}) {
                Block target = acidBlock.getRelative(face);
                Reinforcement r = reinforcementManager.get(target);
                if (r != null) {
                    int maxHp = reinforcementManager.getHealthForMaterial(r.material);
                    int decayMinutes = plugin.getConfig().getInt("holograms.acid.decay-times." + r.material.name(), 30);
                    if (decayMinutes < 1) decayMinutes = 1;
                    // The damage spreads the material's full health over the configured number of
                    // calls and rounds down. For example, 300 health over 30 gives 10 per call,
                    // and the block falls on the 30th call. 20 health over 30 gives 0, which is
                    // raised to 1.
                    int damage = Math.max(1, maxHp / decayMinutes);
                    
                    r.health -= damage;
                    if (r.health <= 0) {
                        // The acid is used up together with the block it broke.
                        reinforcementManager.removeReinforcement(r.location);
                        plugin.getHologramManager().removeHologram(target.getLocation());
                        target.breakNaturally();
                        acidBlock.setType(Material.AIR);
                        it.remove();
                        break;
                    } else {
                        reinforcementManager.saveReinforcement(r);
                    }
                    break; // Only eats one side per tick
                }
            }
        }
    }
}
