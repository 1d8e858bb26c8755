/*
 * Describes a reinforced block by location, material and owning group, and picks its starting
 * health from the material.
 */
package com.obnolix.models;

import org.bukkit.Material;

public class Reinforcement {
    public BlockKey location;
    public Material material;
    public String groupName;
    public int health;

    public Reinforcement() {
    }

    public Reinforcement(BlockKey location, Material material, String groupName) {
        this.location = location;
        this.material = material;
        this.groupName = groupName;
        // Health by material: DIAMOND 1800, OBSIDIAN 2500, IRON_INGOT 250, and 50 for STONE or any
        // other material. A null material throws NullPointerException from the switch.
        switch (material) {
            case DIAMOND:
                health = 1800;
                break;
            case OBSIDIAN:
                health = 2500;
                break;
            case IRON_INGOT:
                health = 250;
                break;
            case STONE:
                health = 50;
                break;
            default:
                health = 50;
        }
    }
}
