// Stand-in (not the real Bukkit API, not ObnoLix): only what ObnoLix calls.
package org.bukkit.entity;

import org.bukkit.*;
import org.bukkit.command.CommandSender;
import standin.Host;

/** An online player; an op has every permission, anyone else none. */
public class Player extends HumanEntity implements CommandSender, OfflinePlayer {
    private boolean op;

    public Player(String name, Location location) { super(name, location); }
    public void sendMessage(String message) { Host.get().print("[" + getName() + "] " + Host.strip(message)); }
    /**
     * Bukkit also grants non-ops permissions that default to true.
     */
    public boolean hasPermission(String permission) { return op; }
    public boolean isOp() { return op; }
    public void setOp(boolean op) { this.op = op; }
}
