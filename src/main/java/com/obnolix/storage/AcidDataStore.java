/*
 * Keeps acid entries in memory, keyed by BlockKey.toStringKey(), and persists them to acids.json
 * through JsonStoreBase. load replaces the in-memory map with the file's contents, and save writes
 * a snapshot of it. put, get and remove touch only memory until save runs.
 */
package com.obnolix.storage;

import com.obnolix.models.AcidEntry;
import com.obnolix.models.BlockKey;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.plugin.java.JavaPlugin;

public class AcidDataStore extends JsonStoreBase {
    /**
     * A ConcurrentHashMap rejects null values, so put with a null entry throws.
     */
    private final Map<String, AcidEntry> acids = new ConcurrentHashMap<>();

    public AcidDataStore(JavaPlugin plugin) {
        super(plugin, "acids.json");
    }

    public void put(BlockKey key, AcidEntry entry) {
        acids.put(key.toStringKey(), entry);
    }

    public AcidEntry get(BlockKey key) {
        return acids.get(key.toStringKey());
    }

    public void remove(BlockKey key) {
        acids.remove(key.toStringKey());
    }

    /**
     * Returns the live map, not a copy, so changes made through it are included in the next save.
     */
    public Map<String, AcidEntry> getAll() {
        return acids;
    }

    public void load() {
        Root root = read(Root.class, new Root());
        acids.clear();
        if (root.acids != null) acids.putAll(root.acids);
    }

    public void save() {
        Root root = new Root();
        root.acids.putAll(acids);
        write(root);
    }

    private static class Root {
        Map<String, AcidEntry> acids = new HashMap<>();
    }
}
