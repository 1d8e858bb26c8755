// Stand-in (not the real Bukkit API, not ObnoLix): only what ObnoLix calls.
package org.bukkit;

/**
 * Lists only a few materials, so getMaterial gives null here for many names Bukkit knows.
 */
public enum Material {
    AIR, STONE, DIRT, GRASS_BLOCK, COBBLESTONE, OAK_PLANKS, OAK_LOG, GLASS, GOLD_BLOCK, IRON_BLOCK,
    OBSIDIAN, CHEST, BARREL, HOPPER, FURNACE, OAK_DOOR, IRON_DOOR, OAK_FENCE_GATE, LEVER, STONE_BUTTON,
    STONE_PRESSURE_PLATE, TNT, PISTON, PLAYER_HEAD, COMPARATOR,
    DIAMOND(false), IRON_INGOT(false), GOLD_INGOT(false), REDSTONE(false),
    NETHERITE_CHESTPLATE(false), DIAMOND_CHESTPLATE(false), IRON_CHESTPLATE(false), LEATHER_CHESTPLATE(false),
    CHAINMAIL_CHESTPLATE(false), GOLDEN_HELMET(false), DIAMOND_HELMET(false), IRON_HELMET(false),
    LEATHER_HELMET(false), LIME_DYE(false), RED_DYE(false);

    private final boolean block;

    Material() { this(true); }
    Material(boolean block) { this.block = block; }
    public boolean isBlock() { return block; }
    public boolean isAir() { return this == AIR; }

    public static Material getMaterial(String name) {
        try {
            return name == null ? null : valueOf(name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
