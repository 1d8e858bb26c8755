/*
 * Shared base for the JSON stores. It resolves a file inside the plugin's data folder and reads or
 * writes one root object with pretty-printed Gson. read returns a default when the file is absent,
 * empty or unparseable, and it logs parse failures. write first writes a temporary sibling file
 * and then moves it over the target, so a failed write leaves the previous file in place.
 */
package com.obnolix.storage;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.bukkit.plugin.java.JavaPlugin;

abstract class JsonStoreBase {
    protected final JavaPlugin plugin;
    protected final Gson gson;
    protected final Path file;

    protected JsonStoreBase(JavaPlugin plugin, String filename) {
        this.plugin = plugin;
        this.gson = new GsonBuilder().setPrettyPrinting().create();
        this.file = plugin.getDataFolder().toPath().resolve(filename);
    }

    protected void ensureDataFolder() {
        if (!plugin.getDataFolder().exists()) {
            plugin.getDataFolder().mkdirs();
        }
    }

    /**
     * defaultValue is returned as is, so each caller passes a fresh root object.
     */
    protected <T> T read(Class<T> clazz, T defaultValue) {
        ensureDataFolder();
        if (!Files.exists(file)) {
            return defaultValue;
        }
        try (BufferedReader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            T obj = gson.fromJson(r, clazz);
            // Gson returns null for an empty file, which also falls back to the default.
            return obj != null ? obj : defaultValue;
        } catch (Exception e) {
            plugin.getLogger().severe("Failed to read " + file.getFileName() + ": " + e.getMessage());
            return defaultValue;
        }
    }

    protected void write(Object obj) {
        ensureDataFolder();
        // For example, players.json is first written as players.json.tmp in the same folder.
        Path tmp = file.resolveSibling(file.getFileName().toString() + ".tmp");
        try (BufferedWriter w = Files.newBufferedWriter(tmp, StandardCharsets.UTF_8)) {
            gson.toJson(obj, w);
        } catch (IOException e) {
            plugin.getLogger().severe("Failed to write temp " + tmp.getFileName() + ": " + e.getMessage());
            return;
        }
        try {
            // An atomic move is tried first. If the file system refuses it, a plain replacing move
            // follows, and if that also fails only an error is logged and the old file stays.
            Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            try {
                Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException ex) {
                plugin.getLogger().severe("Failed to move " + tmp.getFileName() + " -> " + file.getFileName() + ": " + ex.getMessage());
            }
        }
    }
}
