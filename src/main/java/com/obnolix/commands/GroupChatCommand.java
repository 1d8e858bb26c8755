/*
 * Drives group chat for players: with a group name it selects that group and turns chat on, and
 * without one it flips chat for the group already selected. Membership is checked before a named
 * group is selected, and every state change is saved through the player state manager. Non-player
 * senders are ignored.
 */
package com.obnolix.commands;

import com.obnolix.ObnoLix;
import com.obnolix.models.PlayerState;
import com.obnolix.util.Msg;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class GroupChatCommand implements CommandExecutor 
{
    private final ObnoLix plugin;
    
    public GroupChatCommand(ObnoLix plugin) 
    { 
        this.plugin = plugin; 
    }
    
    @Override 
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) 
    {
        if (sender instanceof Player) 
        {
            Player player = (Player) sender;
            PlayerState state = plugin.getPlayerStateManager().get(player);
            
            // With an argument, chat is always turned on rather than toggled, so repeating /nlc
            // Farm leaves it on.
            if (args.length > 0) 
            {
                String targetGroupName = args[0];
                
                // Membership is checked before setGroup, so a player can never switch their
                // selection to a group they are not in through this path.
                if (!plugin.getGroupManager().isMember(targetGroupName, player.getUniqueId())) 
                {
                    Msg.send(player, "&cYou are not a member of &e" + targetGroupName + "&c.");
                    return true;
                }
                
                plugin.getPlayerStateManager().setGroup(player, targetGroupName);
                state.groupChat = true;
                // Saving here also persists the groupChat flag set on the line above, alongside
                // the selection made by setGroup.
                plugin.getPlayerStateManager().saveState(state);
                Msg.send(player, "&aSwitched to group &b" + targetGroupName + " &aand enabled chat.");
                return true;
            }
            
            // The toggle path needs a selected group, since a chat flag with no group would have
            // nowhere to send.
            if (state.group == null) 
            { 
                Msg.send(player, "&cYou must have a group selected to use group chat."); 
                return true; 
            }
            
            // Flipping runs only after the null check, so a player without a group keeps their
            // previous flag untouched.
            state.groupChat = !state.groupChat;
            
            if (state.groupChat) 
                Msg.send(player, "&aGroup Chat (&b" + state.group + "&a): &2ON"); 
            else 
                Msg.send(player, "&eGroup Chat: &cOFF");
            
            plugin.getPlayerStateManager().saveState(state);
        }
        return true;
    }
}
