package com.obnolix.managers;

import com.obnolix.ObnoLix;
import com.obnolix.models.BlockKey;
import com.obnolix.util.Msg;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.ArmorStand;

/**
 * Short-lived damage text over reinforced blocks, one per block, as invisible marker armor stands.
 */
public class HologramManager {
    /** Scoreboard tag on every hologram, so HologramCleaner can find ones left behind. */
    public static final String TAG = "obnolix-hologram";

    private final ObnoLix plugin;
    /**
     * The current hologram of each block. It is a plain HashMap, and the runTaskLater callbacks
     * that touch it run on the main thread.
     */
    private final Map<BlockKey, ArmorStand> holograms = new HashMap<>();

    public HologramManager(ObnoLix plugin) {
        this.plugin = plugin;
    }

    public void showDamageHologram(Location loc, String text) {
        // Replaces any hologram already over this block, so repeated hits show a single line.
        removeHologram(loc);
        BlockKey key = key(loc);
        // Centred above the block: a block location (10, 64, -3) puts the stand at (10.5, 65,
        // -2.5).
        ArmorStand stand = loc.getWorld().spawn(loc.clone().add(0.5, 1, 0.5), ArmorStand.class);
        stand.setVisible(false);
        stand.setGravity(false);
        stand.setMarker(true);
        stand.setCustomName(Msg.color(text));
        stand.setCustomNameVisible(true);
        stand.addScoreboardTag(TAG);
        holograms.put(key, stand);
        // After 3 seconds, unless a newer hologram has replaced this one meanwhile.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            if (holograms.remove(key, stand)) stand.remove();
        }, 60L);
    }

    public void removeHologram(Location loc) {
        ArmorStand stand = holograms.remove(key(loc));
        if (stand != null) stand.remove();
    }

    /**
     * Removes every tracked stand. Stands that are no longer tracked are left for HologramCleaner.
     */
    public void removeAll() {
        holograms.values().forEach(ArmorStand::remove);
        holograms.clear();
    }

    private BlockKey key(Location loc) {
        return new BlockKey(loc.getWorld().getUID(), loc.getBlockX(), loc.getBlockY(), loc.getBlockZ());
    }
}
