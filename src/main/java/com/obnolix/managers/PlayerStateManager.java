/*
 * Keeps each player's reinforcement state in an in-memory map that is loaded once from the
 * tg_players table and written back row by row. The constructor starts an asynchronous load. get()
 * creates a state on first use, tied to the player's personal group. The setters and toggles
 * change that shared state object in place. Only setGroup persists, and only the uuid and group
 * columns are written, so the mode, auto-reinforce and active material settings live in memory
 * alone.
 */
package com.obnolix.managers;

import com.obnolix.ObnoLix;
import com.obnolix.models.Group;
import com.obnolix.models.PlayerState;
import com.obnolix.storage.DatabaseManager;
import com.obnolix.util.Msg;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;

public class PlayerStateManager {
    private final ObnoLix plugin;
    private final DatabaseManager db;
    /**
     * Concurrent map, because the async load writes into it while server-thread calls read and
     * insert.
     */
    private final Map<UUID, PlayerState> states = new ConcurrentHashMap<>();

    public PlayerStateManager(ObnoLix plugin, DatabaseManager db) {
        this.plugin = plugin;
        this.db = db;
        loadAll();
    }

    private void loadAll() {
        // Runs off the main thread, so rows arrive some time after construction; each row restores
        // only the uuid and stored group.
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            try (Connection c = db.getConnection();
                 ResultSet rs = c.createStatement().executeQuery("SELECT * FROM tg_players")) {
                while (rs.next()) {
                    UUID uuid = UUID.fromString(rs.getString("uuid"));
                    String group = rs.getString("group_name");
                    states.put(uuid, new PlayerState(uuid, group));
                }
            } catch (SQLException e) { e.printStackTrace(); }
        });
    }

    public PlayerState get(Player player) {
        // The factory runs only when no entry exists for the UUID, so the personal group is looked
        // up or created once per player per map entry; the new state starts with both its personal
        // and its active group set to that group's name.
        return states.computeIfAbsent(player.getUniqueId(), k -> {
            Group personal = plugin.getGroupManager().getOrCreatePersonalGroup(k);
            PlayerState state = new PlayerState(k, personal.name);
            state.personalGroup = personal.name;
            state.activeGroup = personal.name;
            return state;
        });
    }

    /**
     * Updates the map at once and queues the database write through db.write, so the in-memory
     * value is current before the row is.
     */
    public void saveState(PlayerState state) {
        states.put(state.uuid, state);
        db.write(() -> {
            try (Connection c = db.getConnection();
                 PreparedStatement ps = c.prepareStatement("REPLACE INTO tg_players VALUES (?, ?)")) {
                ps.setString(1, state.uuid.toString());
                ps.setString(2, state.group);
                ps.executeUpdate();
            } catch (SQLException e) { e.printStackTrace(); }
        });
    }

    public void setGroup(Player player, String group) {
        PlayerState state = get(player);
        // Selecting a group also makes it the active group for later reinforcing.
        state.group = group;
        state.activeGroup = group;
        saveState(state);
    }

    public void setSelectedGroup(Player player, String group) {
        setGroup(player, group);
    }

    public boolean isBypassing(Player player) {
        PlayerState state = get(player);
        return state.mode == PlayerState.Mode.BYPASS;
    }

    public void toggleAutoReinforce(Player player, String groupArg, Material matArg) {
        PlayerState state = get(player);
        // Group fallback order: the explicit argument, then the stored group, then the cached
        // personal group, and last a lookup that creates the personal group if needed.
        String groupToUse = groupArg != null ? groupArg : state.group;
        if (groupToUse == null) {
            groupToUse = state.personalGroup != null ? state.personalGroup : plugin.getGroupManager().getOrCreatePersonalGroup(player.getUniqueId()).name;
        }

        // Turns off only when already on and called with no arguments. Any group or material
        // argument re-enables with the new settings instead. For example, calling with group "A"
        // while on keeps it on and switches to A. None of this is saved to the database.
        if (state.autoReinforce && groupArg == null && matArg == null) {
            state.autoReinforce = false;
            Msg.send(player, plugin.getConfig().getString("messages.auto-reinforce-off", "&bAuto-Reinforce: &cOFF"));
        } else {
            state.autoReinforce = true;
            state.activeGroup = groupToUse;
            // A null material means any valid material may be used, shown to the player as "ANY".
            state.activeMaterial = matArg;
            String msg = plugin.getConfig().getString("messages.auto-reinforce-on", "&aAuto-Reinforce ON: &7Placing blocks using &e%material% &7for group &e%group%&7.");
            String matName = matArg != null ? matArg.name() : "ANY";
            Msg.send(player, Msg.transform(msg, 
                "%material%", matName,
                "%group%", groupToUse,
                "%is_manual%", "false",
                "%mode%", "AUTO"));
        }
    }

    public void toggleReinforcementMode(Player player, String groupArg, Material matArg) {
        PlayerState state = get(player);
        String groupToUse = groupArg != null ? groupArg : state.group;
        if (groupToUse == null) {
            groupToUse = state.personalGroup != null ? state.personalGroup : plugin.getGroupManager().getOrCreatePersonalGroup(player.getUniqueId()).name;
        }

        // Same toggle rule as auto-reinforce, but for the manual mode. Entering REINFORCE replaces
        // any other mode such as INFO or BYPASS.
        if (state.mode == PlayerState.Mode.REINFORCE && groupArg == null && matArg == null) {
            state.mode = PlayerState.Mode.NORMAL;
            Msg.send(player, plugin.getConfig().getString("messages.manual-reinforce-mode-off", "&eManual Reinforce Mode: &cOFF"));
        } else {
            state.mode = PlayerState.Mode.REINFORCE;
            state.activeGroup = groupToUse;
            state.activeMaterial = matArg;
            String msg = plugin.getConfig().getString("messages.manual-reinforce-mode", "&aManual Reinforce Mode: &7Left-click a block with &e%material% &7to reinforce it.");
            String matName = matArg != null ? matArg.name() : "ANY";
            Msg.send(player, Msg.transform(msg, 
                "%material%", matName,
                "%group%", groupToUse,
                "%is_manual%", "true",
                "%mode%", "MANUAL"));
        }
    }

    public void toggleInfoMode(Player player) {
        PlayerState state = get(player);
        // Switching info off always returns to NORMAL. Switching it on replaces whatever mode was
        // set, such as REINFORCE.
        if (state.mode == PlayerState.Mode.INFO) {
            state.mode = PlayerState.Mode.NORMAL;
            Msg.send(player, plugin.getConfig().getString("messages.info-mode-off", "&eInfo Mode: &cOFF"));
        } else {
            state.mode = PlayerState.Mode.INFO;
            Msg.send(player, plugin.getConfig().getString("messages.info-mode-on", "&bInfo Mode: &3ON"));
        }
    }

    public void resetModes(Player player) {
        PlayerState state = get(player);
        // Clears every mode flag and points the active group back at the personal group, which is
        // null if get() did not set one.
        state.mode = PlayerState.Mode.NORMAL;
        state.autoReinforce = false;
        state.activeGroup = state.personalGroup;
        state.activeMaterial = null;
    }
}
