/*
 * Supplies tab completions for /tgg, /tgf and /tgr, choosing candidates by command name and
 * argument position. It then keeps only those that start with the last typed argument, ignoring
 * case. For /tgg, the first argument completes subcommand names, and later ones complete group,
 * player or rank names depending on the subcommand. For /tgf and /tgr, each of the first two
 * arguments offers the player's groups plus every accepted material, since ReinforceArgs takes
 * them in either order. Non-players get no completions.
 */
package com.obnolix.commands;

import com.obnolix.ObnoLix;
import com.obnolix.models.Group;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Completions for /tgg, /tgf and /tgr.
 */
public class TakeawayTabCompleter implements TabCompleter
{
    // The subcommands GroupCommand handles.
    private static final List<String> SUBCOMMANDS = Arrays.asList(
        "create", "join", "invite", "promote", "demote", "blacklist", "transfer", "merge", "leave", "delete", "kick", "remove");
    
    private final ObnoLix plugin;
    
    public TakeawayTabCompleter(ObnoLix plugin)
    {
        this.plugin = plugin;
    }
    
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args)
    {
        List<String> options = new ArrayList<>();
        
        // An empty args array would make args[args.length - 1] below fail, so it returns early.
        if (!(sender instanceof Player) || args.length == 0)
        {
            return options;
        }
        
        UUID uuid = ((Player) sender).getUniqueId();
        String name = command.getName().toLowerCase();
        
        if (name.equals("tgg"))
        {
            String sub = args[0].toLowerCase();
            
            if (args.length == 1)
            {
                options.addAll(SUBCOMMANDS);
            }
            else if (args.length == 2)
            {
                // "join" lists every group, subcommands that act on the player's own group list
                // only those groups, and player-targeting ones list online names; anything else
                // gets nothing.
                switch (sub)
                {
                    case "join":
                        for (Group g : plugin.getGroupManager().getAllGroups().values()) options.add(g.name);
                        break;
                    case "merge":
                    case "leave":
                    case "delete":
                    case "kick":
                    case "remove":
                        options.addAll(plugin.getGroupManager().getPlayerGroups(uuid));
                        break;
                    case "invite":
                    case "promote":
                    case "demote":
                    case "blacklist":
                    case "transfer":
                        addOnlinePlayers(options);
                        break;
                    default:
                        break;
                }
            }
            else if (args.length == 3)
            {
                // At the third argument only promote (rank names) and kick/remove (online players)
                // offer candidates.
                if (sub.equals("promote"))
                {
                    options.addAll(Arrays.asList("ADMIN", "MOD", "MEMBER"));
                }
                else if (sub.equals("kick") || sub.equals("remove"))
                {
                    addOnlinePlayers(options);
                }
            }
        }
        else if ((name.equals("tgf") || name.equals("tgr")) && args.length <= 2)
        {
            options.addAll(plugin.getGroupManager().getPlayerGroups(uuid));
            
            for (Material mat : Material.values())
            {
                if (plugin.getReinforcementManager().isValidMaterial(mat)) options.add(mat.name());
            }
        }
        
        // Matching ignores case both ways, so typing "st" keeps "STONE".
        String typed = args[args.length - 1].toLowerCase();
        options.removeIf(option -> !option.toLowerCase().startsWith(typed));
        return options;
    }
    
    private void addOnlinePlayers(List<String> options)
    {
        for (Player p : Bukkit.getOnlinePlayers()) options.add(p.getName());
    }
}
