/*
 * Keeps each player's wallet as a 27-slot inventory in a concurrent map. The wallet is loaded from
 * tg_wallets the first time getWallet asks, and the same object is returned afterwards, which
 * isWallet's identity check relies on. Contents are stored as JSON, a list of slot index, material
 * name and amount for each non-empty slot; nothing beyond type and amount is kept. saveWallet
 * snapshots the contents on the calling thread and queues the write through the database manager.
 * saveAll writes every loaded wallet directly.
 */
package com.obnolix.managers;

import com.google.gson.Gson;
import com.obnolix.ObnoLix;
import com.obnolix.util.Msg;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Each player's wallet of reinforcement materials: loaded from tg_wallets on first use and kept
 * in memory, so every caller works on the same inventory.
 */
public class WalletManager {
    private final ObnoLix plugin;
    private final Map<UUID, Inventory> wallets = new ConcurrentHashMap<>();
    private final Gson gson = new Gson();

    public WalletManager(ObnoLix plugin) {
        this.plugin = plugin;
    }

    public Inventory getWallet(UUID uuid) {
        // computeIfAbsent runs load once per UUID; if the query fails, the inventory it returns is
        // cached anyway, empty or partly filled.
        return wallets.computeIfAbsent(uuid, this::load);
    }

    public boolean isWallet(UUID uuid, Inventory inv) {
        return wallets.get(uuid) == inv;
    }

    /**
     * The contents are read now, on the caller's thread; only the database write runs async.
     */
    public void saveWallet(UUID uuid, Inventory inv) {
        String json = toJson(inv);
        plugin.getDatabaseManager().write(() -> write(uuid, json));
    }

    /**
     * Synchronous, for onDisable, when the scheduler no longer runs tasks.
     */
    public void saveAll() {
        // Writes on the calling thread, one wallet after another, without going through the write
        // queue.
        wallets.forEach((uuid, inv) -> write(uuid, toJson(inv)));
    }

    private Inventory load(UUID uuid) {
        Inventory inv = Bukkit.createInventory(null, 27, Msg.color("&8Wallet"));
        try (Connection c = plugin.getDatabaseManager().getConnection();
             PreparedStatement ps = c.prepareStatement("SELECT contents FROM tg_wallets WHERE uuid=?")) {
            ps.setString(1, uuid.toString());
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    // Each saved slot is restored at its index; Material.valueOf throws on a name
                    // the running server does not know.
                    for (Slot s : gson.fromJson(rs.getString("contents"), Slot[].class)) {
                        inv.setItem(s.slot(), new ItemStack(Material.valueOf(s.material()), s.amount()));
                    }
                }
            }
        } catch (SQLException e) { e.printStackTrace(); }
        return inv;
    }

    private String toJson(Inventory inv) {
        List<Slot> slots = new ArrayList<>();
        for (int i = 0; i < inv.getSize(); i++) {
            ItemStack item = inv.getItem(i);
            // Null and AIR slots are left out, so an empty wallet saves as "[]".
            if (item != null && item.getType() != Material.AIR) {
                slots.add(new Slot(i, item.getType().name(), item.getAmount()));
            }
        }
        return gson.toJson(slots);
    }

    /**
     * REPLACE INTO keeps one row per uuid, the primary key, overwriting the previous contents.
     */
    private void write(UUID uuid, String json) {
        try (Connection c = plugin.getDatabaseManager().getConnection();
             PreparedStatement ps = c.prepareStatement("REPLACE INTO tg_wallets (uuid, contents) VALUES (?, ?)")) {
            ps.setString(1, uuid.toString());
            ps.setString(2, json);
            ps.executeUpdate();
        } catch (SQLException e) { e.printStackTrace(); }
    }

    private record Slot(int slot, String material, int amount) {
    }
}
