/*
 * Player-only command that opens the player's wallet inventory. The wallet manager loads it from
 * the database on first use and afterwards returns the same in-memory object. Closing the
 * inventory saves it through WalletListener.
 */
package com.obnolix.commands;

import com.obnolix.ObnoLix;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class WalletCommand implements CommandExecutor
{
    private final ObnoLix plugin;
    
    public WalletCommand(ObnoLix plugin)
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
        player.openInventory(plugin.getWalletManager().getWallet(player.getUniqueId()));
        return true;
    }
}
