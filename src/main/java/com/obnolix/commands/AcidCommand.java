/*
 * Toggles a player between ACID and NORMAL mode when they hold obnolix.admin, then persists the
 * new mode through the player state manager. Console and other non-player senders are ignored
 * without a message, and true is always returned, so Bukkit never prints the usage text.
 */
package com.obnolix.commands;

import com.obnolix.ObnoLix;
import com.obnolix.models.PlayerState;
import com.obnolix.util.Msg;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class AcidCommand implements CommandExecutor 
{
    private final ObnoLix plugin;
    
    public AcidCommand(ObnoLix plugin) 
    { 
        this.plugin = plugin; 
    }
    
    @Override 
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) 
    {
        if (sender instanceof Player) 
        {
            Player player = (Player) sender;
            
            if (!player.hasPermission("obnolix.admin")) 
            { 
                Msg.send(player, "&cNo permission."); 
                return true; 
            }
            
            PlayerState state = plugin.getPlayerStateManager().get(player);
            
            // Any mode other than ACID, including BYPASS or INFO, is replaced by ACID rather than
            // being kept alongside it.
            if (state.mode == PlayerState.Mode.ACID) 
            { 
                state.mode = PlayerState.Mode.NORMAL; 
                Msg.send(player, "&eAcid Mode: &cOFF"); 
            } 
            else 
            { 
                state.mode = PlayerState.Mode.ACID; 
                Msg.send(player, "&2Acid Mode: &aON"); 
            }
            
            // Saved on both branches, so the stored mode matches the message just sent.
            plugin.getPlayerStateManager().saveState(state);
        }
        return true;
    }
}
