/*
 * Turns a chat message into a group message when the sender has group chat on and a group set. The
 * public message is cancelled, and a colored line with the group name, the sender and the text is
 * sent directly to each online member of that group.
 */
package com.obnolix.listeners;

import com.obnolix.ObnoLix;
import com.obnolix.managers.GroupManager;
import com.obnolix.models.Group;
import com.obnolix.models.PlayerState;
import com.obnolix.util.Msg;

import java.util.Optional;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class ChatListener implements Listener {
    private final ObnoLix plugin;

    public ChatListener(ObnoLix plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        PlayerState state = plugin.getPlayerStateManager().get(player);
        
        if (state.groupChat && state.group != null) {
            event.setCancelled(true);
            String msg = Msg.color("&b[" + state.group + "] &f" + player.getName() + ": &7" + event.getMessage());
            
            GroupManager gm = plugin.getGroupManager();
            Optional<Group> gOpt = gm.getGroup(state.group);
            // If the stored group name no longer resolves, the message is still cancelled and
            // reaches nobody, not even the sender.
            if (gOpt.isPresent()) {
                Group g = gOpt.get();
                // The owner is always in members, so each online member gets it once.
                for (UUID uuid : g.members.keySet()) {
                    Player p = Bukkit.getPlayer(uuid);
                    // Members who are offline have no Player and are skipped.
                    if (p != null) p.sendMessage(msg);
                }
            }
        }
    }
}
