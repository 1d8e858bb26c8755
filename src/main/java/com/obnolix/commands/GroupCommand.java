/*
 * Handles every /tgg subcommand for group administration: creating, joining, inviting, changing
 * ranks, blacklisting, transferring ownership, merging, leaving, deleting and kicking. Most
 * actions work on the caller's currently selected group from the player state manager, while join,
 * leave, delete and kick name the group in their arguments, and merge uses the selection as its
 * source. Each action checks a GroupPermission or ownership through the group manager and then
 * delegates the change to it, or edits the group's member map and saves it. Where a looked-up
 * group is absent the action stops with no message.
 */
package com.obnolix.commands;

import com.obnolix.ObnoLix;
import com.obnolix.managers.GroupManager;
import com.obnolix.models.Group;
import com.obnolix.models.GroupPermission;
import com.obnolix.models.Role;
import com.obnolix.util.Msg;

import java.util.Optional;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class GroupCommand implements CommandExecutor 
{
    private final ObnoLix plugin;
    
    public GroupCommand(ObnoLix plugin) 
    { 
        this.plugin = plugin; 
    }
    
    @Override 
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) 
    {
        if (!(sender instanceof Player)) 
        { 
            sender.sendMessage("Only players can use this command."); 
            return true; 
        }
        
        Player player = (Player) sender;
        GroupManager gm = plugin.getGroupManager();
        UUID uuid = player.getUniqueId();
        
        // With no arguments, a pending invite is shown first; the group list GUI opens only when
        // the player has no invite.
        if (args.length == 0) 
        { 
            if (gm.hasInvite(uuid)) 
            { 
                String gName = gm.getInviteGroup(uuid); 
                Msg.send(player, "&aYou have an invite to join &b" + gName); 
                Msg.send(player, "&aType &e/tgg join " + gName + " &ato accept."); 
            } 
            else 
            { 
                plugin.getNameLayerGUI().openGroupList(player); 
            } 
            return true; 
        }
        
        // Lowercasing makes subcommands case-insensitive, so CREATE and Create both reach the
        // create branch.
        String sub = args[0].toLowerCase();
        
        switch (sub) 
        {
            case "create":
                if (args.length < 2) 
                { 
                    Msg.send(player, "&cUsage: /tgg create <name> [password]"); 
                    return true; 
                }
                
                String name = args[1];
                
                if (gm.groupExists(name)) 
                { 
                    Msg.send(player, "&cGroup already exists."); 
                    return true; 
                }
                
                // The caller's UUID is passed to createGroup alongside the name.
                Group g = gm.createGroup(name, uuid);
                
                // The optional third argument becomes the password; saveGroup is needed again
                // because the password is set after createGroup returns.
                if (args.length >= 3) 
                { 
                    g.password = args[2]; 
                    gm.saveGroup(g); 
                }
                
                // The new group becomes the creator's selected group, so follow-up subcommands act
                // on it immediately.
                plugin.getPlayerStateManager().setGroup(player, name); 
                Msg.send(player, "&aGroup created: " + name); 
                break;
                
            case "join":
                if (args.length < 2) 
                { 
                    Msg.send(player, "&cUsage: /tgg join <group> [password]"); 
                    return true; 
                }
                
                String target = args[1]; 
                Optional<Group> gOpt = gm.getGroup(target);
                
                if (gOpt.isEmpty()) 
                { 
                    Msg.send(player, "&cGroup not found."); 
                    return true; 
                }
                
                Group joinGroup = gOpt.get();
                
                // The blacklist is checked before the password or invite, so a blacklisted player
                // is refused even with the right password.
                if (joinGroup.blacklist.contains(uuid)) 
                { 
                    Msg.send(player, "&cYou are blacklisted from this group."); 
                    return true; 
                }
                
                // A group with a non-empty password admits anyone who gives it, with no invite
                // needed; a group without one requires a pending invite instead.
                if (joinGroup.password != null && !joinGroup.password.isEmpty()) 
                { 
                    if (args.length < 3 || !joinGroup.password.equals(args[2])) 
                    { 
                        Msg.send(player, "&cIncorrect group password."); 
                        return true; 
                    } 
                } 
                else 
                { 
                    // The invited group's name is compared ignoring case, so an invite to Farm
                    // accepts /tgg join farm once getGroup has found the group.
                    if (!gm.hasInvite(uuid) || !gm.getInviteGroup(uuid).equalsIgnoreCase(target)) 
                    { 
                        Msg.send(player, "&cNo invite found for " + target); 
                        return true; 
                    } 
                }
                
                // Joiners always enter as MEMBER; higher ranks are only reachable through promote.
                gm.addMember(joinGroup, uuid, Role.MEMBER); 
                plugin.getPlayerStateManager().setGroup(player, joinGroup.name); 
                Msg.send(player, "&aJoined group &b" + joinGroup.name); 
                break;
                
            case "invite":
                if (args.length < 2) 
                { 
                    Msg.send(player, "&cUsage: /tgg invite <player> [rank]"); 
                    return true; 
                }
                
                // getPlayer looks up an online player, so an offline name is reported as not
                // found.
                Player invitee = plugin.getServer().getPlayer(args[1]);
                
                if (invitee == null) 
                { 
                    Msg.send(player, "&cPlayer not found."); 
                    return true; 
                }
                
                // Invites go to the caller's selected group; if none is selected or it no longer
                // exists, ifPresent skips the block and the caller gets no reply.
                String currentGroup = plugin.getPlayerStateManager().get(player).group;
                
                gm.getGroup(currentGroup).ifPresent(group -> 
                {
                    if (!gm.hasPermission(group, uuid, GroupPermission.INVITE_MEMBERS)) 
                    { 
                        Msg.send(player, "&cYou do not have permission to invite players."); 
                        return; 
                    }
                    
                    gm.invitePlayer(group, invitee.getUniqueId()); 
                    Msg.send(player, "&aInvited " + invitee.getName() + " to " + group.name); 
                    Msg.send(invitee, "&aYou have been invited to join &b" + group.name); 
                });
                break;
                
            case "promote":
                if (args.length < 3) 
                { 
                    Msg.send(player, "&cUsage: /tgg promote <player> <ADMIN|MOD|MEMBER>"); 
                    return true; 
                }
                
                String targetPlayerName = args[1]; 
                Role targetRole;
                
                try 
                { 
                    // The rank is matched against Role constant names after uppercasing, so mod
                    // resolves to MOD, while any name that is not a constant throws and ends with
                    // Invalid rank.
                    targetRole = Role.valueOf(args[2].toUpperCase()); 
                } 
                catch (IllegalArgumentException e) 
                { 
                    Msg.send(player, "&cInvalid rank."); 
                    return true; 
                }
                
                String promoteGroupName = plugin.getPlayerStateManager().get(player).group; 
                
                gm.getGroup(promoteGroupName).ifPresent(group -> 
                {
                    if (!gm.hasPermission(group, uuid, GroupPermission.PROMOTE_MEMBERS)) 
                    { 
                        Msg.send(player, "&cYou do not have permission to promote members."); 
                        return; 
                    }
                    
                    // The target is resolved by name as an offline player, so members who are not
                    // online can still be changed.
                    OfflinePlayer offlineTarget = Bukkit.getOfflinePlayer(targetPlayerName);
                    
                    // A name that is not in the member map stops here, before any rank comparison
                    // runs.
                    if (!group.members.containsKey(offlineTarget.getUniqueId())) 
                    { 
                        Msg.send(player, "&cPlayer is not in group."); 
                        return; 
                    }
                    
                    // Only a member below the caller's rank is changed, and only to a rank below it.
                    Role actorRole = gm.getRole(group, uuid);
                    
                    if (gm.getRole(group, offlineTarget.getUniqueId()).isAtLeast(actorRole)) 
                    { 
                        Msg.send(player, "&cYou cannot modify a member of equal or higher rank."); 
                        return; 
                    }
                    
                    if (targetRole.isAtLeast(actorRole)) 
                    { 
                        Msg.send(player, "&cYou cannot promote a member to your own rank or higher."); 
                        return; 
                    }
                    
                    // The new role overwrites the member's entry directly, so the same branch can
                    // also move a member down to any rank the checks allow.
                    group.members.put(offlineTarget.getUniqueId(), targetRole); 
                    gm.saveGroup(group); 
                    Msg.send(player, "&aSet rank of " + offlineTarget.getName() + " to " + targetRole.name());
                }); 
                break;
                
            case "demote": 
                if (args.length < 2) 
                { 
                    Msg.send(player, "&cUsage: /tgg demote <player>"); 
                    return true; 
                } 
                
                String demoteName = args[1]; 
                String demoteGroupName = plugin.getPlayerStateManager().get(player).group;
                
                gm.getGroup(demoteGroupName).ifPresent(group -> 
                {
                    // Demoting is gated by the same PROMOTE_MEMBERS permission as promoting.
                    if (!gm.hasPermission(group, uuid, GroupPermission.PROMOTE_MEMBERS)) 
                    { 
                        Msg.send(player, "&cYou do not have permission to demote members."); 
                        return; 
                    }
                    
                    OfflinePlayer offlineTarget = Bukkit.getOfflinePlayer(demoteName); 
                    Role role = group.members.get(offlineTarget.getUniqueId());
                    
                    // A null role means the target has no entry in the member map, which is how
                    // non-members are detected here.
                    if (role == null) 
                    { 
                        Msg.send(player, "&cPlayer is not in group."); 
                        return; 
                    }
                    
                    if (gm.getRole(group, offlineTarget.getUniqueId()).isAtLeast(gm.getRole(group, uuid))) 
                    { 
                        Msg.send(player, "&cYou cannot modify a member of equal or higher rank."); 
                        return; 
                    }
                    
                    // ADMIN steps down to MOD and every other role becomes MEMBER, so demoting a
                    // MEMBER leaves it unchanged but still saves and reports it.
                    Role newRole = switch (role) 
                    { 
                        case ADMIN -> Role.MOD; 
                        default -> Role.MEMBER; 
                    };
                    
                    group.members.put(offlineTarget.getUniqueId(), newRole); 
                    gm.saveGroup(group); 
                    Msg.send(player, "&aDemoted " + offlineTarget.getName() + " to " + newRole.name()); 
                }); 
                break;
                
            case "blacklist":
                if (args.length < 2) 
                { 
                    Msg.send(player, "&cUsage: /tgg blacklist <player>"); 
                    return true; 
                } 
                
                String blacklistName = args[1]; 
                String blacklistGroupName = plugin.getPlayerStateManager().get(player).group;
                
                gm.getGroup(blacklistGroupName).ifPresent(group -> 
                {
                    if (!gm.hasPermission(group, uuid, GroupPermission.MANAGE_BLACKLIST)) 
                    { 
                        Msg.send(player, "&cYou do not have permission to manage blacklist."); 
                        return; 
                    }
                    
                    OfflinePlayer offlineTarget = Bukkit.getOfflinePlayer(blacklistName); 
                    // The group manager performs the blacklisting; joins are then refused by the
                    // blacklist check in the join branch.
                    gm.blacklistPlayer(group, offlineTarget.getUniqueId()); 
                    Msg.send(player, "&cBlacklisted " + offlineTarget.getName() + " from " + group.name); 
                }); 
                break;
                
            case "transfer":
                if (args.length < 2) 
                { 
                    Msg.send(player, "&cUsage: /tgg transfer <player>"); 
                    return true; 
                } 
                
                String newOwnerName = args[1]; 
                String transferGroupName = plugin.getPlayerStateManager().get(player).group;
                
                gm.getGroup(transferGroupName).ifPresent(group -> 
                {
                    // Transfer is gated on the owner field itself, not on a GroupPermission, so no
                    // granted role can transfer the group.
                    if (!group.owner.equals(uuid)) 
                    { 
                        Msg.send(player, "&cOnly the owner can transfer the group."); 
                        return; 
                    }
                    
                    OfflinePlayer offlineTarget = Bukkit.getOfflinePlayer(newOwnerName); 
                    gm.transferOwnership(group, offlineTarget.getUniqueId()); 
                    Msg.send(player, "&aTransferred group ownership to " + offlineTarget.getName()); 
                }); 
                break;
                
            case "merge": 
                if (args.length < 2) 
                { 
                    Msg.send(player, "&cUsage: /tgg merge <targetGroup>"); 
                    return true; 
                } 
                
                // The selected group is the source and the argument names the destination; the
                // success message reports the source as merged into the target.
                String sourceGroupName = plugin.getPlayerStateManager().get(player).group; 
                String targetGroupName = args[1]; 
                
                Optional<Group> sourceOpt = gm.getGroup(sourceGroupName); 
                Optional<Group> targetOpt = gm.getGroup(targetGroupName);
                
                if (sourceOpt.isEmpty() || targetOpt.isEmpty()) 
                { 
                    Msg.send(player, "&cOne of the specified groups was not found."); 
                    return true; 
                }
                
                Group source = sourceOpt.get(); 
                Group mergeTarget = targetOpt.get();
                
                // The caller needs MERGE_GROUP in both groups; holding it in only one refuses the
                // whole merge.
                if (gm.hasPermission(source, uuid, GroupPermission.MERGE_GROUP) && gm.hasPermission(mergeTarget, uuid, GroupPermission.MERGE_GROUP)) 
                { 
                    gm.mergeGroups(source, mergeTarget); 
                    Msg.send(player, "&aSuccessfully merged " + sourceGroupName + " into " + targetGroupName); 
                } 
                else 
                { 
                    Msg.send(player, "&cYou need merge permission in both groups."); 
                    return true; 
                } 
                break;
                
            case "leave": 
                if (args.length < 2) 
                { 
                    Msg.send(player, "&cUsage: /tgg leave <group>"); 
                    return true; 
                } 
                
                // Leave takes the group by name rather than using the selection, and an unknown
                // name ends with no message.
                String targetGroup = args[1]; 
                Optional<Group> leaveOpt = gm.getGroup(targetGroup);
                
                if (leaveOpt.isPresent()) 
                { 
                    Group leaveTarget = leaveOpt.get(); 
                    
                    // Owners are refused here, so a group is never left without its owner through
                    // this command.
                    if (leaveTarget.owner.equals(uuid)) 
                    { 
                        Msg.send(player, "&cYou cannot leave a group you own."); 
                        return true; 
                    } 
                    
                    gm.removeMember(leaveTarget, uuid); 
                    Msg.send(player, "&aYou left group &b" + leaveTarget.name); 
                } 
                break;
                
            case "delete": 
                if (args.length < 2) 
                { 
                    Msg.send(player, "&cUsage: /tgg delete <group>"); 
                    return true; 
                }
                
                String deleteGroupName = args[1]; 
                Optional<Group> deleteOpt = gm.getGroup(deleteGroupName);
                
                if (deleteOpt.isPresent()) 
                { 
                    Group deleteTarget = deleteOpt.get();
                    
                    // Delete permission is checked against the named group, and an unknown group
                    // name falls through silently.
                    if (!gm.hasPermission(deleteTarget, uuid, GroupPermission.DELETE_GROUP)) 
                    { 
                        Msg.send(player, "&cYou do not have permission to delete this group."); 
                        return true; 
                    }
                    
                    gm.deleteGroup(deleteTarget.name); 
                    Msg.send(player, "&aGroup &b" + deleteTarget.name + " &adeleted."); 
                } 
                break;
                
            // kick and remove share this branch, taking the group name first and the player name
            // second.
            case "kick": 
            case "remove": 
                if (args.length < 3) 
                { 
                    Msg.send(player, "&cUsage: /tgg kick <group> <player>"); 
                    return true; 
                }
                
                String kickGroupName = args[1]; 
                String kickName = args[2]; 
                Optional<Group> kickOpt = gm.getGroup(kickGroupName);
                
                if (kickOpt.isPresent()) 
                { 
                    Group kickGroup = kickOpt.get();
                    
                    if (!gm.hasPermission(kickGroup, uuid, GroupPermission.KICK_MEMBERS)) 
                    { 
                        Msg.send(player, "&cYou do not have permission to kick members."); 
                        return true; 
                    }
                    
                    // The name is resolved as an offline player, so members who are not online can
                    // also be removed.
                    OfflinePlayer targetPlayer = Bukkit.getOfflinePlayer(kickName); 
                    
                    // The owner, and anyone of the caller's rank or higher, stays.
                    if (gm.getRole(kickGroup, targetPlayer.getUniqueId()).isAtLeast(gm.getRole(kickGroup, uuid))) 
                    { 
                        Msg.send(player, "&cYou cannot modify a member of equal or higher rank."); 
                        return true; 
                    }
                    
                    // Removal happens only after both the KICK_MEMBERS and rank checks pass.
                    gm.removeMember(kickGroup, targetPlayer.getUniqueId()); 
                    Msg.send(player, "&aRemoved " + targetPlayer.getName() + " from group."); 
                } 
                break;
                
            // Unrecognised subcommands are answered here instead of returning false, which would
            // make Bukkit show the usage text.
            default: 
                Msg.send(player, "&cUnknown subcommand."); 
                break;
        } 
        // Returning true on every path stops Bukkit from printing the plugin.yml usage message.
        return true;
    }
}
