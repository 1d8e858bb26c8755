/*
 * Maps block keys, as BlockKey.toStringKey() strings, to reinforcement entries in memory and
 * persists them to the file named by storage.files.reinforcements, which defaults to
 * reinforcements.json. get, put and remove act only on memory, and changes reach disk only when
 * save runs. load discards unsaved entries before it reads the file.
 */
package com.obnolix.storage;

import com.obnolix.models.BlockKey;
import com.obnolix.models.ReinforcementEntry;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.plugin.java.JavaPlugin;

public class ReinforcementDataStore extends JsonStoreBase {
    private final Map<String, ReinforcementEntry> reinforcements = new ConcurrentHashMap<>();

    public ReinforcementDataStore(JavaPlugin plugin) {
        super(plugin, plugin.getConfig().getString("storage.files.reinforcements", "reinforcements.json"));
    }

    public ReinforcementEntry get(BlockKey key) {
        return reinforcements.get(key.toStringKey());
    }

    public void put(BlockKey key, ReinforcementEntry entry) {
        reinforcements.put(key.toStringKey(), entry);
    }

    public void remove(BlockKey key) {
        reinforcements.remove(key.toStringKey());
    }

    public void load() {
        Root root = read(Root.class, new Root());
        reinforcements.clear();
        // Keys are taken from the file unchanged, so get finds an entry only when its key matches
        // the toStringKey format.
        if (root.reinforcements != null) reinforcements.putAll(root.reinforcements);
    }

    public void save() {
        Root root = new Root();
        // Copies into a plain HashMap so the serialized snapshot is separate from the live map.
        root.reinforcements.putAll(reinforcements);
        write(root);
    }

    private static class Root {
        Map<String, ReinforcementEntry> reinforcements = new HashMap<>();
    }
}
