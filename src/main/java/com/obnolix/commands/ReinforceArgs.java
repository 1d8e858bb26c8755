package com.obnolix.commands;

import com.obnolix.ObnoLix;
import com.obnolix.models.Group;
import com.obnolix.models.GroupPermission;
import com.obnolix.util.Msg;

import java.util.Optional;

import org.bukkit.Material;
import org.bukkit.entity.Player;

/**
 * The [group] [material] arguments of /tgf and /tgr; a missing one stays null.
 */
final class ReinforceArgs
{
    /**
     * Null when no argument named a group, and passed on to the toggle as null.
     */
    String group;
    Material material;

    /**
     * An argument naming a Material is the material, any other the group. Returns null after
     * telling the player why when an argument is refused.
     */
    static ReinforceArgs parse(ObnoLix plugin, Player player, String[] args)
    {
        ReinforceArgs result = new ReinforceArgs();
        
        // When several arguments name groups, or several name materials, the last of each wins.
        // Order between group and material does not matter.
        for (String arg : args)
        {
            // Matched upper-cased, so "stone" and "STONE" both give STONE. An argument naming a
            // Material is always taken as the material, even if a group has that name too.
            Material mat = Material.getMaterial(arg.toUpperCase());
            
            if (mat != null)
            {
                if (!plugin.getReinforcementManager().isValidMaterial(mat))
                {
                    Msg.send(player, "&cInvalid material. Valid: " + plugin.getReinforcementManager().getValidMaterialsList());
                    // One refused argument rejects the whole command, so nothing is toggled.
                    return null;
                }
                
                result.material = mat;
                continue;
            }
            
            Optional<Group> gOpt = plugin.getGroupManager().getGroup(arg);
            
            if (gOpt.isEmpty())
            {
                Msg.send(player, "&cGroup not found: &e" + arg);
                return null;
            }
            
            if (!plugin.getGroupManager().hasPermission(gOpt.get(), player.getUniqueId(), GroupPermission.REINFORCE))
            {
                Msg.send(player, "&cYou do not have permission to reinforce for group " + gOpt.get().name);
                return null;
            }
            
            result.group = gOpt.get().name;
        }
        return result;
    }
}
