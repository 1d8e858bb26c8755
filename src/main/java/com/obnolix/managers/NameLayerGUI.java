/*
 * Builds the chest menus for groups and turns clicks in them into group changes. A list of the
 * player's groups leads to a group dashboard, and the dashboard leads to member management or the
 * permissions matrix. Clicks are routed by the title each menu was opened with, so the titles and
 * the click checks must match. The group a player is editing, and for the matrix the role, are
 * kept per player in two maps that the open methods write and the click handler reads. Member
 * edits check the actor's permission and rank, and each change is saved through GroupManager
 * before the menu is reopened to show it.
 */
package com.obnolix.managers;

import com.obnolix.ObnoLix;
import com.obnolix.models.Group;
import com.obnolix.models.GroupPermission;
import com.obnolix.models.Role;
import com.obnolix.util.Msg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class NameLayerGUI implements Listener {
    private final ObnoLix plugin;
    /**
     * This map is written each time a group menu opens and read on the next click. Its entries
     * stay after the menu closes.
     */
    private final Map<UUID, String> openGroupMap = new HashMap<>(); // Tracking which group the player is editing
    private final Map<UUID, Role> selectedRoleMap = new HashMap<>(); // Which role's permissions they are editing

    public NameLayerGUI(ObnoLix plugin) {
        this.plugin = plugin;
    }

    public void openGroupList(Player player) {
        List<String> groups = plugin.getGroupManager().getPlayerGroups(player.getUniqueId());
        // The menu has 36 slots. addItem fills the first free slot, so groups past the last slot
        // are not shown.
        Inventory inv = Bukkit.createInventory(null, 36, Msg.color("&8Your Groups"));

        for (String gName : groups) {
            Optional<Group> gOpt = plugin.getGroupManager().getGroup(gName);
            if (gOpt.isEmpty()) continue;
            Group g = gOpt.get();
            Role role = plugin.getGroupManager().getRole(g, player.getUniqueId());

            Material icon = switch (role) {
                case OWNER -> Material.NETHERITE_CHESTPLATE;
                case ADMIN -> Material.DIAMOND_CHESTPLATE;
                case MOD -> Material.IRON_CHESTPLATE;
                case MEMBER -> Material.LEATHER_CHESTPLATE;
                // PUBLIC, and any role not listed above, gets this icon. Groups reach this list
                // through ownership or membership.
                default -> Material.CHAINMAIL_CHESTPLATE;
            };

            ItemStack item = new ItemStack(icon);
            ItemMeta meta = item.getItemMeta();
            meta.setDisplayName(Msg.color("&b" + g.name));
            // The member count covers only the members map, so the owner is not counted unless
            // also stored there, as after a transfer.
            meta.setLore(List.of(
                    Msg.color("&7Rank: &e" + role.name()),
                    Msg.color("&7Members: &f" + g.members.size()),
                    Msg.color("&eClick to manage group")
            ));
            item.setItemMeta(meta);
            inv.addItem(item);
        }
        player.openInventory(inv);
    }

    public void openGroupDashboard(Player player, Group group) {
        openGroupMap.put(player.getUniqueId(), group.name);
        Inventory inv = Bukkit.createInventory(null, 27, Msg.color("&8Group: " + group.name));

        ItemStack membersItem = createGuiItem(Material.PLAYER_HEAD, "&aMembers Management", "&7View, promote, demote, or remove members.");
        ItemStack permsItem = createGuiItem(Material.COMPARATOR, "&ePermissions Matrix", "&7Toggle rank permissions.");
        ItemStack settingsItem = createGuiItem(Material.REDSTONE, "&cGroup Info & Settings", "&7View group stats, blacklist, and security.");

        // onClick tests these raw slot numbers to choose the next menu.
        inv.setItem(11, membersItem);
        inv.setItem(13, permsItem);
        inv.setItem(15, settingsItem);

        player.openInventory(inv);
    }

    public void openMemberManagement(Player player, Group group) {
        openGroupMap.put(player.getUniqueId(), group.name);
        Inventory inv = Bukkit.createInventory(null, 54, Msg.color("&8Members: " + group.name));

        for (Map.Entry<UUID, Role> entry : group.members.entrySet()) {
            // An unknown name falls back to the UUID string, which is 36 characters long. The
            // click handler uses that length to tell it from a player name.
            String pName = Bukkit.getOfflinePlayer(entry.getKey()).getName();
            if (pName == null) pName = entry.getKey().toString();
            Role r = entry.getValue();

            Material mat = switch (r) {
                case OWNER -> Material.GOLDEN_HELMET;
                case ADMIN -> Material.DIAMOND_HELMET;
                case MOD -> Material.IRON_HELMET;
                // MEMBER and PUBLIC share the leather helmet.
                default -> Material.LEATHER_HELMET;
            };

            ItemStack head = createGuiItem(mat, "&e" + pName, 
                "&7Role: &b" + r.name(),
                "&aLeft-Click: Promote",
                "&cRight-Click: Demote",
                "&4Shift-Click: Remove");
            inv.addItem(head);
        }

        player.openInventory(inv);
    }

    public void openPermissionsMatrix(Player player, Group group, Role role) {
        openGroupMap.put(player.getUniqueId(), group.name);
        // The matrix click handler reads this entry to know which role's set to toggle.
        selectedRoleMap.put(player.getUniqueId(), role);
        Inventory inv = Bukkit.createInventory(null, 27, Msg.color("&8Perms [" + role.name() + "]: " + group.name));

        int slot = 0;
        // Permissions go into slots 0 onward in enum order, and the click handler maps the raw
        // slot back to the same index, so both places must keep one order.
        for (GroupPermission perm : GroupPermission.values()) {
            boolean allowed = group.hasPermission(role, perm);
            Material mat = allowed ? Material.LIME_DYE : Material.RED_DYE;
            ItemStack item = createGuiItem(mat, (allowed ? "&a" : "&c") + perm.name(),
                    "&7Status: " + (allowed ? "&aALLOWED" : "&cDENIED"),
                    "&eClick to toggle permission");
            inv.setItem(slot++, item);
        }
        player.openInventory(inv);
    }

    /**
     * Numeric order used to compare roles: the role's weight, so PUBLIC ranks 0.
     */
    private int rankOf(Role role) {
        return role.weight;
    }

    private ItemStack createGuiItem(Material mat, String name, String... lore) {
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(Msg.color(name));
        List<String> coloredLore = new ArrayList<>();
        for (String line : lore) coloredLore.add(Msg.color(line));
        meta.setLore(coloredLore);
        item.setItemMeta(meta);
        return item;
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;
        String title = event.getView().getTitle();

        // Titles are compared by prefix. The group title starts with "&8Group:" rather than
        // "&8Your Groups", so the two never both match.
        if (title.startsWith(Msg.color("&8Your Groups"))) {
            // Each menu cancels the click first, so items cannot be taken out of it.
            event.setCancelled(true);
            if (event.getCurrentItem() == null || event.getCurrentItem().getType() == Material.AIR
                    || event.getClickedInventory() != event.getView().getTopInventory()) return;
            // The group name is the display name with the "§b" prefix removed.
            String gName = event.getCurrentItem().getItemMeta().getDisplayName().replace("§b", "");
            plugin.getGroupManager().getGroup(gName).ifPresent(g -> openGroupDashboard(player, g));

        } else if (title.startsWith(Msg.color("&8Group:"))) {
            event.setCancelled(true);
            if (event.getCurrentItem() == null) return;
            String gName = openGroupMap.get(player.getUniqueId());
            Optional<Group> gOpt = plugin.getGroupManager().getGroup(gName);
            if (gOpt.isEmpty()) return;
            Group g = gOpt.get();

            // Raw slots 0 to 26 belong to the 27-slot menu, so clicks in the player's own
            // inventory cannot hit slot 11 or 13.
            if (event.getRawSlot() == 11) {
                openMemberManagement(player, g);
            } else if (event.getRawSlot() == 13) {
                // Show the MEMBER permissions matrix by default
                openPermissionsMatrix(player, g, Role.MEMBER);
            }

        } else if (title.startsWith(Msg.color("&8Members:"))) {
            event.setCancelled(true);
            if (event.getCurrentItem() == null || event.getCurrentItem().getType() == Material.AIR
                    || event.getClickedInventory() != event.getView().getTopInventory()) return;
            String gName = openGroupMap.get(player.getUniqueId());
            Optional<Group> gOpt = plugin.getGroupManager().getGroup(gName);
            if (gOpt.isEmpty()) return;
            Group g = gOpt.get();

            // PROMOTE_MEMBERS gates all three actions, and removal also needs KICK_MEMBERS.
            if (!plugin.getGroupManager().hasPermission(g, player.getUniqueId(), GroupPermission.PROMOTE_MEMBERS)) {
                Msg.send(player, "&cYou do not have permission to manage members.");
                return;
            }

            // The player name comes from the head's display name with its "§e" prefix removed and
            // is then resolved by name. Members shown by UUID because their name was unknown
            // resolve by that UUID.
            String targetName = event.getCurrentItem().getItemMeta().getDisplayName().replace("§e", "");
            // For example, a head shown as 123e4567-e89b-12d3-a456-426614174000 has 36 characters
            // and is parsed as a UUID.
            OfflinePlayer target = targetName.length() == 36 ? Bukkit.getOfflinePlayer(UUID.fromString(targetName)) : Bukkit.getOfflinePlayer(targetName);
            UUID targetId = target.getUniqueId();

            // The owner is refused before the rank check, since getRole would rank them as OWNER.
            if (g.owner.equals(targetId)) {
                Msg.send(player, "&cYou cannot modify the group owner.");
                return;
            }

            Role actorRole = plugin.getGroupManager().getRole(g, player.getUniqueId());
            Role currentRole = plugin.getGroupManager().getRole(g, targetId);
            // The actor must strictly outrank the target by weight: a MOD can act on a MEMBER but
            // not on another MOD.
            if (rankOf(currentRole) >= rankOf(actorRole)) {
                Msg.send(player, "&cYou cannot modify a member of equal or higher rank.");
                return;
            }
            // Shift-click is tested first because a shift left-click also counts as a left click
            // and would otherwise promote.
            if (event.isShiftClick()) {
                // Remove member
                if (plugin.getGroupManager().hasPermission(g, player.getUniqueId(), GroupPermission.KICK_MEMBERS)) {
                    // Without KICK_MEMBERS, a shift-click does nothing and sends no message.
                    plugin.getGroupManager().removeMember(g, targetId);
                    Msg.send(player, "&aRemoved " + targetName + " from group.");
                    openMemberManagement(player, g);
                }
            } else if (event.isLeftClick()) {
                // Promote
                Role nextRole = switch (currentRole) {
                    // One rank up. Roles at ADMIN or above stay where they are, and the rank check
                    // below then refuses the change.
                    case PUBLIC -> Role.MEMBER;
                    case MEMBER -> Role.MOD;
                    case MOD -> Role.ADMIN;
                    default -> currentRole;
                };
                // For example, an ADMIN actor and a MOD target give nextRole ADMIN, which equals
                // the actor's weight, so the promotion is refused. Only roles below the actor's
                // are granted.
                if (rankOf(nextRole) >= rankOf(actorRole)) {
                    Msg.send(player, "&cYou cannot promote a member to your own rank or higher.");
                    return;
                }
                g.members.put(targetId, nextRole);
                plugin.getGroupManager().saveGroup(g);
                Msg.send(player, "&aPromoted " + targetName + " to " + nextRole.name());
                openMemberManagement(player, g);
            } else if (event.isRightClick()) {
                // Demote
                Role prevRole = switch (currentRole) {
                    case ADMIN -> Role.MOD;
                    case MOD -> Role.MEMBER;
                    default -> currentRole;
                };
                g.members.put(targetId, prevRole);
                plugin.getGroupManager().saveGroup(g);
                Msg.send(player, "&cDemoted " + targetName + " to " + prevRole.name());
                openMemberManagement(player, g);
            }

        } else if (title.startsWith(Msg.color("&8Perms"))) {
            event.setCancelled(true);
            if (event.getCurrentItem() == null) return;
            String gName = openGroupMap.get(player.getUniqueId());
            Role role = selectedRoleMap.get(player.getUniqueId());
            Optional<Group> gOpt = plugin.getGroupManager().getGroup(gName);
            if (gOpt.isEmpty() || role == null) return;
            Group g = gOpt.get();

            if (!plugin.getGroupManager().hasPermission(g, player.getUniqueId(), GroupPermission.EDIT_PERMISSIONS)) {
                Msg.send(player, "&cYou do not have permission to edit permissions.");
                return;
            }

            int slot = event.getRawSlot();
            // Clicks outside the permission slots fall outside this range and are ignored. That
            // includes the player's own inventory and clicks outside the window.
            if (slot >= 0 && slot < GroupPermission.values().length) {
                GroupPermission perm = GroupPermission.values()[slot];
                // A role with no stored set gets an empty one, so the first toggle grants the
                // permission.
                Set<GroupPermission> perms = g.rolePermissions.computeIfAbsent(role, k -> new HashSet<>());
                if (perms.contains(perm)) {
                    perms.remove(perm);
                } else {
                    perms.add(perm);
                }
                plugin.getGroupManager().saveGroup(g);
                // Reopening rebuilds the dyes from the changed group, so the display follows the
                // toggle.
                openPermissionsMatrix(player, g, role);
            }
        }
    }
}
