/*
 * When update-checker.url is set, the constructor starts one async task that reads the first line
 * from that address and stores it, trimmed, in latestVersion. On join, players with obnolix.admin
 * are told when that text differs from the plugin's version. The field is volatile because the
 * async task writes it and the join handler reads it on the main thread. Until the read finishes,
 * or if it fails, latestVersion stays null and nothing is announced.
 */
package com.obnolix.util;

import com.obnolix.ObnoLix;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * Reads the latest version (first line at update-checker.url) once, off the main thread, and tells
 * admins who join when it differs from the running version.
 */
public class UpdateChecker implements Listener {
    private final ObnoLix plugin;
    private volatile String latestVersion;

    public UpdateChecker(ObnoLix plugin) {
        this.plugin = plugin;
        String url = plugin.getConfig().getString("update-checker.url", "");
        // An empty address turns the check off.
        if (url == null || url.isEmpty()) return;
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            try (BufferedReader r = new BufferedReader(new InputStreamReader(new URL(url).openStream(), StandardCharsets.UTF_8))) {
                String line = r.readLine();
                if (line != null) latestVersion = line.trim();
            } catch (IOException e) {
                plugin.getLogger().warning("Could not check for updates at " + url + ": " + e);
            }
        });
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        // Read once into a local so the checks and the message use the same value.
        String latest = latestVersion;
        String current = plugin.getDescription().getVersion();
        // Any difference counts, not only a newer version; a blank first line announces nothing.
        if (latest == null || latest.isEmpty() || latest.equals(current)) return;
        if (player.hasPermission("obnolix.admin")) {
            Msg.send(player, "&eA new version of ObnoLix is available: &a" + latest + " &e(running &c" + current + "&e).");
        }
    }
}
