/*
 * Holds groups in memory under lowercased names and saves them to the JSON file named by
 * storage.files.groups, which defaults to groups.json.
 */
package com.obnolix.storage;

import com.obnolix.models.Group;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.plugin.java.JavaPlugin;

public class GroupDataStore extends JsonStoreBase {
    private final Map<String, Group> groups = new ConcurrentHashMap<>();

    public GroupDataStore(JavaPlugin plugin) {
        super(plugin, plugin.getConfig().getString("storage.files.groups", "groups.json"));
    }

    /**
     * Returns the live map, so edits to it are what save writes. Keys loaded from disk are
     * lowercase, so a lookup by a mixed-case name misses them.
     */
    public Map<String, Group> view() {
        return groups;
    }

    public void load() {
        Root root = read(Root.class, new Root());
        groups.clear();
        if (root.groups != null) {
            root.groups.forEach((k, v) -> {
                // Null keys or values are dropped because the ConcurrentHashMap rejects them.
                // Names that differ only in case collapse into one entry, and the last one read
                // wins.
                if (k != null && v != null) groups.put(k.toLowerCase(), v);
            });
        }
    }

    public void save() {
        Root root = new Root();
        groups.forEach((k, v) -> root.groups.put(k, v));
        write(root);
    }

    private static class Root {
        Map<String, Group> groups = new HashMap<>();
    }
}
