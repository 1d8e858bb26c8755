package com.obnolix.storage;

import com.obnolix.ObnoLix;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.bukkit.Bukkit;

/**
 * SQLite database.db in the data folder. Each getConnection call opens a new connection, which the
 * caller closes.
 */
public class DatabaseManager {
    private final ObnoLix plugin;
    private final String url;
    /**
     * Pending writes, oldest first. runWrites drains the queue.
     */
    private final Queue<Runnable> writes = new ConcurrentLinkedQueue<>();

    public DatabaseManager(ObnoLix plugin) {
        this.plugin = plugin;
        File folder = plugin.getDataFolder();
        // SQLite does not create missing directories, so the folder must exist before the first
        // connection.
        folder.mkdirs();
        this.url = "jdbc:sqlite:" + new File(folder, "database.db").getAbsolutePath();
    }

    public Connection getConnection() throws SQLException {
        // The main thread and the async thread both write; wait for a lock instead of failing.
        Properties props = new Properties();
        // In milliseconds: a locked database is retried for up to 5 seconds before the
        // SQLException is thrown.
        props.setProperty("busy_timeout", "5000");
        return DriverManager.getConnection(url, props);
    }

    /**
     * Runs a write off the main thread, after every write queued before it, so an older state
     * never lands over a newer one.
     */
    public void write(Runnable write) {
        writes.add(write);
        // One task is scheduled per write. A task that finds the queue already drained by an
        // earlier task does nothing.
        Bukkit.getScheduler().runTaskAsynchronously(plugin, this::runWrites);
    }

    /**
     * synchronized, so only one task drains at a time and writes run one after another in queue
     * order, even when several async tasks start together.
     */
    private synchronized void runWrites() {
        for (Runnable w = writes.poll(); w != null; w = writes.poll()) w.run();
    }

    public void init() {
        try (Connection c = getConnection(); Statement st = c.createStatement()) {
            // IF NOT EXISTS lets init run on every start without touching existing tables or data.
            st.executeUpdate("CREATE TABLE IF NOT EXISTS tg_groups (name TEXT PRIMARY KEY, json_data TEXT)");
            st.executeUpdate("CREATE TABLE IF NOT EXISTS tg_players (uuid TEXT PRIMARY KEY, group_name TEXT)");
            st.executeUpdate("CREATE TABLE IF NOT EXISTS tg_reinforcements (location_key TEXT PRIMARY KEY, material TEXT, health INTEGER, group_name TEXT)");
            st.executeUpdate("CREATE TABLE IF NOT EXISTS tg_wallets (uuid TEXT PRIMARY KEY, contents TEXT)");
        } catch (SQLException e) {
            plugin.getLogger().severe("Could not create the database tables: " + e.getMessage());
        }
    }

    /**
     * Nothing to close: no connection is kept open between calls.
     */
    public void shutdown() {
    }
}
