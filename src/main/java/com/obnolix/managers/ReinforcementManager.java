/*
 * Tracks reinforced blocks and the materials that may reinforce them. A string-keyed cache is
 * loaded asynchronously from tg_reinforcements, and every change is queued to the database through
 * db.write. Materials and their hit points come from the config, sorted by ascending HP. That
 * order decides which material processPayment consumes first. reinforce creates entries at full
 * HP. damageReinforcement lowers HP by one per call, refreshes a hologram, and deletes the entry
 * when it reaches zero.
 */
package com.obnolix.managers;

import com.obnolix.ObnoLix;
import com.obnolix.models.BlockKey;
import com.obnolix.models.Reinforcement;
import com.obnolix.storage.DatabaseManager;
import com.obnolix.util.Msg;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class ReinforcementManager {
    private final ObnoLix plugin;
    private final DatabaseManager db;
    /**
     * Keyed by BlockKey.toStringKey(), which matches the location_key column, so cache and table
     * entries line up one to one.
     */
    private final Map<String, Reinforcement> cache = new ConcurrentHashMap<>();
    /**
     * Insertion order is kept on purpose, because the loader inserts in ascending HP order and
     * payment tries materials in that order.
     */
    private final Map<Material, Integer> validMaterials = new LinkedHashMap<>();

    public ReinforcementManager(ObnoLix plugin, DatabaseManager db) {
        this.plugin = plugin;
        this.db = db;
        loadConfigMaterials();
        loadReinforcements();
    }

    private void loadConfigMaterials() {
        validMaterials.clear();
        ConfigurationSection section = plugin.getConfig().getConfigurationSection("reinforcements.materials");
        if (section == null) return;

        List<Map.Entry<String, Object>> entries = new ArrayList<>(section.getValues(false).entrySet());
        // Entries with no hp value sort as 50. For example, stone 10, diamond (unset) and iron 100
        // end up ordered stone, diamond, iron.
        entries.sort(Comparator.comparingInt(e -> section.getInt(e.getKey() + ".hp", 50)));

        int count = 0;
        for (Map.Entry<String, Object> entry : entries) {
            // Only names that resolve to a Material count toward the 25 limit. Unknown names are
            // skipped silently and do not use a slot.
            if (count >= 25) {
                plugin.getLogger().warning("ObnoLix reached the maximum limit of 25 custom materials!");
                break;
            }
            Material mat = Material.getMaterial(entry.getKey().toUpperCase());
            if (mat != null) {
                validMaterials.put(mat, section.getInt(entry.getKey() + ".hp", 50));
                count++;
            }
        }
    }

    private void loadReinforcements() {
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            try (Connection c = db.getConnection();
                 ResultSet rs = c.createStatement().executeQuery("SELECT * FROM tg_reinforcements")) {
                while (rs.next()) {
                    String key = rs.getString("location_key");
                    try {
                        BlockKey bk = BlockKey.fromStringKey(key);
                        // A bad location key or an unknown material name throws. The catch then
                        // deletes that row, using the same connection the result set is reading
                        // from.
                        Reinforcement r = new Reinforcement(bk, Material.valueOf(rs.getString("material")), rs.getString("group_name"));
                        // Restores the stored health rather than the material's full HP, so damage
                        // survives restarts.
                        r.health = rs.getInt("health");
                        cache.put(key, r);
                    } catch (Exception e) {
                        try (PreparedStatement ps = c.prepareStatement("DELETE FROM tg_reinforcements WHERE location_key=?")) {
                            ps.setString(1, key);
                            ps.executeUpdate();
                        } catch (SQLException ex) {
                            // ignore inner failure
                        }
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        });
    }

    public Reinforcement get(Block block) {
        // Builds the lookup key from the world UID and block coordinates. It returns null when the
        // block is not reinforced.
        return cache.get(new BlockKey(block.getWorld().getUID(), block.getX(), block.getY(), block.getZ()).toStringKey());
    }

    public void addReinforcement(Reinforcement r) {
        cache.put(r.location.toStringKey(), r);
        saveReinforcement(r);
    }

    public void removeReinforcement(BlockKey key) {
        // Removed from the cache at once. The row delete is queued and runs later.
        cache.remove(key.toStringKey());
        db.write(() -> {
            try (Connection c = db.getConnection();
                 PreparedStatement ps = c.prepareStatement("DELETE FROM tg_reinforcements WHERE location_key=?")) {
                ps.setString(1, key.toStringKey());
                ps.executeUpdate();
            } catch (SQLException e) { e.printStackTrace(); }
        });
    }

    public void deleteAllForGroup(String groupName) {
        Iterator<Map.Entry<String, Reinforcement>> it = cache.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Reinforcement> entry = it.next();
            // The group name is matched case-insensitively in the cache. Hologram removal errors,
            // such as an unparseable key or an unloaded world, are swallowed so that the cache
            // entry is still removed.
            if (entry.getValue().groupName.equalsIgnoreCase(groupName)) {
                try {
                    BlockKey key = BlockKey.fromStringKey(entry.getKey());
                    Location loc = new Location(Bukkit.getWorld(key.world), key.x, key.y, key.z);
                    plugin.getHologramManager().removeHologram(loc);
                } catch (Exception e) {}
                // Removing through the iterator is what allows entries to be dropped while looping
                // over the map.
                it.remove();
            }
        }

        // One bulk delete by group name clears the rows, instead of one delete per block.
        db.write(() -> {
            try (Connection c = db.getConnection();
                 PreparedStatement ps = c.prepareStatement("DELETE FROM tg_reinforcements WHERE group_name=?")) {
                ps.setString(1, groupName);
                ps.executeUpdate();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Hands every reinforcement of one group to another, as when the first merges into the second.
     */
    public void moveAllForGroup(String groupName, String newGroupName) {
        for (Reinforcement r : cache.values()) {
            if (r.groupName.equalsIgnoreCase(groupName)) {
                // Changes the cached object in place, so later get() calls see the new group
                // before the queued write lands.
                r.groupName = newGroupName;
                saveReinforcement(r);
            }
        }
    }

    public void saveReinforcement(Reinforcement r) {
        db.write(() -> {
            try (Connection c = db.getConnection();
                 PreparedStatement ps = c.prepareStatement("REPLACE INTO tg_reinforcements VALUES (?, ?, ?, ?)")) {
                ps.setString(1, r.location.toStringKey());
                ps.setString(2, r.material.name());
                ps.setInt(3, r.health);
                ps.setString(4, r.groupName);
                ps.executeUpdate();
            } catch (SQLException e) { e.printStackTrace(); }
        });
    }

    public boolean damageReinforcement(Block block, Reinforcement r) {
        // Each call removes exactly one point. A block at 3 HP goes to 2 and shows "2/max", and
        // the call that brings it to 0 breaks it.
        r.health--;
        if (r.health <= 0) {
            removeReinforcement(r.location);
            plugin.getHologramManager().removeHologram(block.getLocation());
            return true; // Broken
        } else {
            saveReinforcement(r);
            // The maximum comes from the current config, so it falls back to 50 for a material no
            // longer listed.
            int maxHp = getHealthForMaterial(r.material);
            String format = plugin.getConfig().getString("holograms.format", "&c&l🛡 &f%hp%&7/&c%max% HP");
            String holoText = Msg.transform(format, 
                "%hp%", String.valueOf(r.health),
                "%max%", String.valueOf(maxHp));
            plugin.getHologramManager().showDamageHologram(block.getLocation(), holoText);
            return false; // Not broken
        }
    }

    public boolean isValidMaterial(Material mat) {
        return validMaterials.containsKey(mat);
    }

    public int getHealthForMaterial(Material mat) {
        return validMaterials.getOrDefault(mat, 50);
    }

    public String getValidMaterialsList() {
        return validMaterials.keySet().stream()
            .map(Enum::name)
            .collect(Collectors.joining(", "));
    }

    /**
     * Consumes one item and returns its material, or returns null if nothing could be taken. The
     * player's inventory is always tried before the wallet. The wallet is saved only when an item
     * was actually taken from it.
     */
    public Material processPayment(Player player, Material preferredMat) {
        if (preferredMat != null) {
            if (removeSingleItem(player.getInventory(), preferredMat)) {
                return preferredMat;
            } else {
                Inventory wallet = plugin.getWalletManager().getWallet(player.getUniqueId());
                if (removeSingleItem(wallet, preferredMat)) {
                    plugin.getWalletManager().saveWallet(player.getUniqueId(), wallet);
                    return preferredMat;
                }
            }
            // A preferred material that cannot be paid for gives null; the code does not fall back
            // to other materials.
            return null;
        } else {
            // With no preference, every material is tried in the player's inventory before the
            // wallet is touched, cheapest HP first.
            for (Material mat : validMaterials.keySet()) {
                if (removeSingleItem(player.getInventory(), mat)) {
                    return mat;
                }
            }
            Inventory wallet = plugin.getWalletManager().getWallet(player.getUniqueId());
            for (Material mat : validMaterials.keySet()) {
                if (removeSingleItem(wallet, mat)) {
                    plugin.getWalletManager().saveWallet(player.getUniqueId(), wallet);
                    return mat;
                }
            }
            return null;
        }
    }

    private boolean removeSingleItem(Inventory inv, Material mat) {
        // Takes one item from the first slot holding the material and clears the slot when that
        // stack reaches zero. For example, a stack of 1 becomes an empty slot.
        for (int i = 0; i < inv.getSize(); i++) {
            ItemStack item = inv.getItem(i);
            if (item != null && item.getType() == mat) {
                item.setAmount(item.getAmount() - 1);
                if (item.getAmount() <= 0) {
                    inv.setItem(i, null);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Takes no payment itself, so the caller must already have charged for mat. It refuses blocks
     * that already have an entry.
     */
    public void reinforce(Block block, Player player, String groupName, Material mat) {
        BlockKey key = new BlockKey(
            block.getWorld().getUID(), block.getX(), block.getY(), block.getZ()
        );

        if (get(block) != null) {
            Msg.send(player, plugin.getConfig().getString("messages.already-reinforced", "&cThis block is already reinforced!"));
            return;
        }

        Reinforcement r = new Reinforcement(key, mat, groupName);
        // New reinforcements start at the material's full configured HP, or 50 if the material is
        // not listed.
        r.health = getHealthForMaterial(mat);
        addReinforcement(r);

        String msg = plugin.getConfig().getString("messages.reinforced", "&aReinforced block with &e%material% &7(&b%hp% HP&7).");
        msg = Msg.transform(msg, 
            "%material%", mat.name(),
            "%hp%", String.valueOf(r.health));
        Msg.send(player, msg);
    }
}
