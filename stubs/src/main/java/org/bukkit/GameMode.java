// Stand-in (not the real Bukkit API, not ObnoLix): only what ObnoLix calls.
package org.bukkit;

public enum GameMode { SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR }
