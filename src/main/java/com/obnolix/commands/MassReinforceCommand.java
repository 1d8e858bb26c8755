/*
 * Admin command that reinforces every non-air, not yet reinforced block in a cube around the
 * player, free of charge, for the player's current group or else their personal group. The
 * arguments are a radius and an optional material name. The radius must be at least 1, and a given
 * material must pass the reinforcement manager's material check; otherwise the usage line is
 * shown. Each new Reinforcement gets its material's health from the manager before it is added,
 * and the player is told the count.
 */
package com.obnolix.commands;

import com.obnolix.ObnoLix;
import com.obnolix.managers.ReinforcementManager;
import com.obnolix.models.BlockKey;
import com.obnolix.models.PlayerState;
import com.obnolix.models.Reinforcement;
import com.obnolix.util.Msg;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class MassReinforceCommand implements CommandExecutor
{
    private final ObnoLix plugin;
    
    public MassReinforceCommand(ObnoLix plugin)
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
        
        if (!player.hasPermission("obnolix.admin"))
        {
            Msg.send(player, "&cNo permission.");
            return true;
        }
        
        ReinforcementManager rm = plugin.getReinforcementManager();
        int radius;
        
        try
        {
            // A missing or unparsable radius becomes 0, which the check below rejects with the
            // usage message.
            radius = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        }
        catch (NumberFormatException e)
        {
            radius = 0;
        }
        
        // Without a second argument the material is STONE, and it is not run through
        // isValidMaterial.
        Material mat = args.length >= 2 ? Material.getMaterial(args[1].toUpperCase()) : Material.STONE;
        
        if (radius < 1 || (args.length >= 2 && !rm.isValidMaterial(mat)))
        {
            Msg.send(player, "&cUsage: /tgmass <radius> [material]");
            return true;
        }
        
        // The group as /tgr picks it: the current group, else the personal group.
        PlayerState state = plugin.getPlayerStateManager().get(player);
        String group = state.group;
        
        if (group == null)
        {
            group = state.personalGroup != null ? state.personalGroup : plugin.getGroupManager().getOrCreatePersonalGroup(player.getUniqueId()).name;
        }
        
        World world = player.getWorld();
        int cx = player.getLocation().getBlockX();
        int cy = player.getLocation().getBlockY();
        int cz = player.getLocation().getBlockZ();
        int count = 0;
        
        // The cube spans 2*radius+1 blocks on each axis, so radius 2 visits 5*5*5 = 125 positions.
        // Already reinforced blocks are skipped, so running the command twice adds nothing new.
        for (int x = cx - radius; x <= cx + radius; x++)
        {
            for (int y = cy - radius; y <= cy + radius; y++)
            {
                for (int z = cz - radius; z <= cz + radius; z++)
                {
                    Block block = world.getBlockAt(x, y, z);
                    
                    if (block.getType() == Material.AIR || rm.get(block) != null) continue;
                    
                    // Free of charge, as creative reinforcing is.
                    Reinforcement r = new Reinforcement(new BlockKey(world.getUID(), x, y, z), mat, group);
                    // The constructor takes no health, so it is set from the material's value
                    // before the manager receives the reinforcement.
                    r.health = rm.getHealthForMaterial(mat);
                    rm.addReinforcement(r);
                    count++;
                }
            }
        }
        
        Msg.send(player, "&aMass-reinforced &e" + count + " &ablocks with &e" + mat.name() + " &afor group &e" + group + "&a.");
        return true;
    }
}
