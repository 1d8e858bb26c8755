/*
 * Holds one group: its name, owner, members mapped to roles, per-role permission sets, a blacklist
 * and a password. The two-argument constructor makes the owner a member with Role.OWNER and gives
 * every role its default permissions. hasPermission then answers checks from those sets, and the
 * owner role passes every check.
 */
package com.obnolix.models;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class Group {
    public String name;
    public UUID owner;
    public Map<UUID, Role> members = new HashMap<>();
    public Map<Role, Set<GroupPermission>> rolePermissions = new HashMap<>();
    public Set<UUID> blacklist = new HashSet<>();
    public String password;

    // runtime only
    public transient List<UUID> invites = new ArrayList<>();

    public Group() {
    }

    public Group(String name, UUID owner) {
        this.name = name;
        this.owner = owner;
        members.put(owner, Role.OWNER);
        // Every role, PUBLIC included, first gets an empty set, so in a freshly built group the
        // get calls below and later lookups never find null.
        for (Role r : Role.values()) {
            rolePermissions.put(r, new HashSet<>());
        }
        rolePermissions.get(Role.OWNER).addAll(Arrays.asList(GroupPermission.values()));
        rolePermissions.get(Role.ADMIN).addAll(Arrays.asList(
                GroupPermission.INVITE_MEMBERS, GroupPermission.KICK_MEMBERS, GroupPermission.PROMOTE_MEMBERS,
                GroupPermission.REINFORCE, GroupPermission.BYPASS, GroupPermission.MANAGE_BLACKLIST,
                GroupPermission.MANAGE_PASSWORD
        ));
        rolePermissions.get(Role.MOD).addAll(Arrays.asList(
                GroupPermission.INVITE_MEMBERS, GroupPermission.REINFORCE, GroupPermission.BYPASS
        ));
        rolePermissions.get(Role.MEMBER).addAll(Arrays.asList(
                GroupPermission.REINFORCE, GroupPermission.BYPASS
        ));
    }

    public boolean hasPermission(Role role, GroupPermission perm) {
        // OWNER returns true even if its set was edited. A role missing from the map, or a null
        // role, returns false.
        if (role == Role.OWNER) return true;
        Set<GroupPermission> set = rolePermissions.get(role);
        return set != null && set.contains(perm);
    }
}
