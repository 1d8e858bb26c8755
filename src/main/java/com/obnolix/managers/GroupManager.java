/*
 * Keeps every group in memory under its lower-cased name, loads the groups once from the tg_groups
 * table and writes each change back as one JSON row per group. Reads go only to the in-memory map.
 * Writes update the map first and then queue a REPLACE or DELETE through the database manager's
 * write method. Membership, roles, invites and the blacklist live on the Group object, and every
 * method here that changes them, except invitePlayer, ends in saveGroup. Deleting or merging a
 * group also deletes or moves its reinforcements through the ReinforcementManager.
 */
package com.obnolix.managers;

import com.google.gson.Gson;
import com.obnolix.ObnoLix;
import com.obnolix.events.GroupDeleteEvent;
import com.obnolix.models.Group;
import com.obnolix.models.GroupPermission;
import com.obnolix.models.Role;
import com.obnolix.storage.DatabaseManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;

public class GroupManager {
    private final ObnoLix plugin;
    private final DatabaseManager db;
    /**
     * Keys are lower-cased so that lookups ignore case. The Group keeps its name as typed, and
     * that name is what gets written to the database.
     */
    private final Map<String, Group> groups = new ConcurrentHashMap<>();
    private final Gson gson = new Gson();

    public GroupManager(ObnoLix plugin, DatabaseManager db) {
        this.plugin = plugin;
        this.db = db;
        // Loading runs on another thread, so right after construction the map may still be empty,
        // and lookups find no groups until the query finishes.
        loadGroups();
    }

    private void loadGroups() {
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            try (Connection c = db.getConnection(); ResultSet rs = c.createStatement().executeQuery("SELECT json_data FROM tg_groups")) {
                while (rs.next()) {
                    Group g = gson.fromJson(rs.getString("json_data"), Group.class);
                    // Gson leaves fields that are missing from the JSON as null, so empty
                    // collections are filled in before anything reads them.
                    if (g.rolePermissions == null) {
                        g.rolePermissions = new HashMap<>();
                    }
                    if (g.blacklist == null) {
                        g.blacklist = new HashSet<>();
                    }
                    if (g.members == null) {
                        g.members = new HashMap<>();
                    }
                    // Any member role with no stored permission set gets the default set, so older
                    // rows without entries for newer roles still grant basic access; PUBLIC, that is
                    // non-members, gets none, as in a new group.
                    for (Role r : Role.values()) {
                        g.rolePermissions.computeIfAbsent(r, k -> k == Role.PUBLIC ? new HashSet<>() : new HashSet<>(Arrays.asList(
                            GroupPermission.REINFORCE, GroupPermission.BUILD, GroupPermission.CHESTS,
                            GroupPermission.DOORS, GroupPermission.INVITE_MEMBERS
                        )));
                    }
                    groups.put(g.name.toLowerCase(), g);
                }
            } catch (SQLException e) { e.printStackTrace(); }
        });
    }

    public void saveGroup(Group g) {
        // The cache is updated before the write is queued, so readers see the change at once even
        // if the database write later fails. The group is serialised now, on the caller's thread.
        groups.put(g.name.toLowerCase(), g);
        String json = gson.toJson(g);
        db.write(() -> {
            try (Connection c = db.getConnection(); PreparedStatement ps = c.prepareStatement("REPLACE INTO tg_groups (name, json_data) VALUES (?, ?)")) {
                ps.setString(1, g.name);
                ps.setString(2, json);
                ps.executeUpdate();
            } catch (SQLException e) { e.printStackTrace(); }
        });
    }

    public void deleteGroup(String name) {
        groups.remove(name.toLowerCase());
        // The group's reinforcements are removed along with the group.
        plugin.getReinforcementManager().deleteAllForGroup(name);
        // The delete event is fired from a task on the server's main thread, so listeners run
        // there whichever thread called deleteGroup.
        Bukkit.getScheduler().runTask(plugin, () -> Bukkit.getPluginManager().callEvent(new GroupDeleteEvent(name)));
        db.write(() -> {
            try (Connection c = db.getConnection(); PreparedStatement ps = c.prepareStatement("DELETE FROM tg_groups WHERE name=?")) {
                ps.setString(1, name);
                ps.executeUpdate();
            } catch (SQLException e) { e.printStackTrace(); }
        });
    }

    public boolean groupExists(String name) {
        return groups.containsKey(name.toLowerCase());
    }

    /**
     * There is no existence check: an existing group with the same name, in any case, is replaced
     * in the map.
     */
    public Group createGroup(String name, UUID owner) {
        Group g = new Group(name, owner);
        saveGroup(g);
        return g;
    }

    public Group getOrCreatePersonalGroup(UUID uuid) {
        // The name is "personal-" plus the first eight characters of the UUID, so 123e4567-e89b-…
        // gives personal-123e4567. The group is created on the first request.
        String personalName = "personal-" + uuid.toString().substring(0, 8);
        Optional<Group> existing = getGroup(personalName);
        return existing.orElseGet(() -> createGroup(personalName, uuid));
    }

    public Optional<Group> getGroup(String name) {
        return name == null ? Optional.empty() : Optional.ofNullable(groups.get(name.toLowerCase()));
    }

    public List<String> getPlayerGroups(UUID uuid) {
        List<String> list = new ArrayList<>();
        for (Group g : groups.values()) {
            // Personal groups are left out, and the blacklist is not consulted. The owner counts
            // even when absent from members.
            if (!g.name.startsWith("personal-") && (g.members.containsKey(uuid) || g.owner.equals(uuid))) {
                list.add(g.name);
            }
        }
        return list;
    }

    public Role getRole(Group g, UUID uuid) {
        // The owner check comes first, so the owner ranks as OWNER whatever role members holds for
        // them.
        if (g.owner.equals(uuid)) return Role.OWNER;
        return g.members.getOrDefault(uuid, Role.PUBLIC);
    }

    public boolean isMember(String groupName, UUID uuid) {
        Optional<Group> g = getGroup(groupName);
        if (g.isEmpty()) return false;
        Group group = g.get();
        // Here the blacklist wins over membership, for the owner too. hasPermission instead checks
        // the owner before the blacklist.
        if (group.blacklist != null && group.blacklist.contains(uuid)) return false;
        return group.owner.equals(uuid) || (group.members != null && group.members.containsKey(uuid));
    }

    public boolean hasPermission(Group g, UUID uuid, GroupPermission permission) {
        if (g.owner.equals(uuid)) return true;
        if (g.blacklist != null && g.blacklist.contains(uuid)) return false;
        Role role = getRole(g, uuid);
        return g.hasPermission(role, permission);
    }

    public void invitePlayer(Group g, UUID player) {
        // The invite changes only the group in memory. It reaches the database with the next
        // saveGroup of this group.
        if (!g.invites.contains(player)) g.invites.add(player);
    }

    public boolean hasInvite(UUID player) {
        // Map order is unspecified, so when invites come from several groups, which one is found
        // first is not fixed. getInviteGroup uses the same search.
        for (Group g : groups.values()) {
            if (g.invites.contains(player)) return true;
        }
        return false;
    }

    public String getInviteGroup(UUID player) {
        for (Group g : groups.values()) {
            if (g.invites.contains(player)) return g.name;
        }
        return null;
    }

    public void addMember(Group g, UUID player, Role role) {
        g.members.put(player, role);
        // Joining clears any pending invite and lifts any blacklist entry.
        g.invites.remove(player);
        g.blacklist.remove(player);
        saveGroup(g);
    }

    public void removeMember(Group g, UUID player) {
        g.members.remove(player);
        saveGroup(g);
    }

    public void blacklistPlayer(Group g, UUID player) {
        g.members.remove(player);
        g.invites.remove(player);
        g.blacklist.add(player);
        saveGroup(g);
    }

    public void transferOwnership(Group g, UUID newOwner) {
        // The old owner stays on as ADMIN. The new owner is also written into members as OWNER,
        // while getRole still decides by the owner field.
        g.members.put(g.owner, Role.ADMIN);
        g.owner = newOwner;
        g.members.put(newOwner, Role.OWNER);
        saveGroup(g);
    }

    public void mergeGroups(Group source, Group target) {
        // On merge, a player who is already in the target keeps their target role; blacklists are
        // combined. The source owner joins as ADMIN, as after a transfer.
        target.members.putIfAbsent(source.owner, Role.ADMIN);
        for (Map.Entry<UUID, Role> entry : source.members.entrySet()) {
            if (!target.members.containsKey(entry.getKey())) {
                target.members.put(entry.getKey(), entry.getValue());
            }
        }
        target.blacklist.addAll(source.blacklist);
        saveGroup(target);
        // The source's reinforcements go to the target before the source is deleted.
        plugin.getReinforcementManager().moveAllForGroup(source.name, target.name);
        deleteGroup(source.name);
    }

    /**
     * Returns the live map, not a copy, so changes made through it change the cache.
     */
    public Map<String, Group> getAllGroups() { return groups; }
}
