/*
 * Player-only command that parses the optional group and material arguments with ReinforceArgs and
 * toggles reinforcement mode with them; either may be null when not given. When parsing refuses an
 * argument, the player has already been told why, and no toggle happens.
 */
package com.obnolix.commands;

import com.obnolix.ObnoLix;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class TGRCommand implements CommandExecutor
{
    private final ObnoLix plugin;
    
    public TGRCommand(ObnoLix plugin)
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
        ReinforceArgs parsed = ReinforceArgs.parse(plugin, player, args);
        
        if (parsed != null)
        {
            plugin.getPlayerStateManager().toggleReinforcementMode(player, parsed.group, parsed.material);
        }
        return true;
    }
}
