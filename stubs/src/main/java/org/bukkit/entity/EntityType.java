// Stand-in (not the real Bukkit API, not ObnoLix): only what ObnoLix calls.
package org.bukkit.entity;

public enum EntityType { PLAYER, ARMOR_STAND, ITEM, TNT, WIND_CHARGE, BREEZE_WIND_CHARGE, ENDERMAN }
