/*
 * Keeps per-player data in memory by UUID and persists it to the JSON file named by
 * storage.files.players, which defaults to players.json. In the file the keys are UUID strings;
 * load turns them back into UUIDs and save turns them into strings.
 */
package com.obnolix.storage;

import com.obnolix.models.PlayerData;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.plugin.java.JavaPlugin;

public class PlayerDataStore extends JsonStoreBase {
    private final Map<UUID, PlayerData> players = new ConcurrentHashMap<>();

    public PlayerDataStore(JavaPlugin plugin) {
        super(plugin, plugin.getConfig().getString("storage.files.players", "players.json"));
    }

    public PlayerData getOrCreate(UUID uuid) {
        // Creates and stores a new record on first access, so every call for a UUID returns the
        // same object until load replaces the map.
        return players.computeIfAbsent(uuid, PlayerData::new);
    }

    public void load() {
        Root root = read(Root.class, new Root());
        players.clear();
        if (root.players != null) {
            for (Map.Entry<String, PlayerData> e : root.players.entrySet()) {
                try {
                    // A key that is not a valid UUID throws here and is skipped by the empty catch
                    // below.
                    UUID uuid = UUID.fromString(e.getKey());
                    PlayerData d = e.getValue();
                    // The map key overrides any uuid in the stored value. A null value becomes an
                    // empty record because the ConcurrentHashMap cannot hold null.
                    if (d != null) d.uuid = uuid;
                    players.put(uuid, d != null ? d : new PlayerData(uuid));
                } catch (Exception ignored) {
                }
            }
        }
    }

    public void save() {
        Root root = new Root();
        for (Map.Entry<UUID, PlayerData> e : players.entrySet()) {
            root.players.put(e.getKey().toString(), e.getValue());
        }
        write(root);
    }

    private static class Root {
        Map<String, PlayerData> players = new HashMap<>();
    }
}
