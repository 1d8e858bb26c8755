/*
 * Player-only command that turns off every reinforcing mode the player has on, through the player
 * state manager's resetModes, and confirms it. Console senders are refused and nothing changes.
 */
package com.obnolix.commands;

import com.obnolix.ObnoLix;
import com.obnolix.util.Msg;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class NormalCommand implements CommandExecutor
{
    private final ObnoLix plugin;
    
    public NormalCommand(ObnoLix plugin)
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
        plugin.getPlayerStateManager().resetModes(player);
        Msg.send(player, "&eAll modes disabled.");
        return true;
    }
}
