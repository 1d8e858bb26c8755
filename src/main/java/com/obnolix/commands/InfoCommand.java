/*
 * Toggles a player between INFO and NORMAL mode and saves the result through the player state
 * manager. Non-player senders are ignored, and true is always returned.
 */
package com.obnolix.commands;

import com.obnolix.ObnoLix;
import com.obnolix.models.PlayerState;
import com.obnolix.util.Msg;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class InfoCommand implements CommandExecutor 
{
    private final ObnoLix plugin;
    
    public InfoCommand(ObnoLix plugin) 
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
            
            // No permission is checked here, so any player can toggle it; another active mode such
            // as ACID or BYPASS is replaced by INFO.
            if (state.mode == PlayerState.Mode.INFO) 
            { 
                state.mode = PlayerState.Mode.NORMAL; 
                Msg.send(player, "&eInfo Mode: &cOFF"); 
            } 
            else 
            { 
                state.mode = PlayerState.Mode.INFO; 
                Msg.send(player, "&bInfo Mode: &3ON"); 
            }
            
            plugin.getPlayerStateManager().saveState(state);
        }
        return true;
    }
}
