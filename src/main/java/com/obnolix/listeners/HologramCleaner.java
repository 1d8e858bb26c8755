/*
 * On each chunk load, removes every armor stand in that chunk that carries HologramManager's
 * scoreboard tag, so holograms that outlived their scheduled removal do not stay in the world.
 */
package com.obnolix.listeners;

import com.obnolix.ObnoLix;
import com.obnolix.managers.HologramManager;

import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.world.ChunkLoadEvent;

/**
 * Removes holograms left in a chunk, e.g. when the server stopped before their removal ran.
 */
public class HologramCleaner implements Listener {
    private final ObnoLix plugin;

    public HologramCleaner(ObnoLix plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onChunkLoad(ChunkLoadEvent event) {
        for (Entity entity : event.getChunk().getEntities()) {
            if (entity instanceof ArmorStand && entity.getScoreboardTags().contains(HologramManager.TAG)) {
                entity.remove();
            }
        }
    }
}
