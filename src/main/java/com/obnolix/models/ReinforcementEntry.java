/*
 * Persisted reinforcement record, stored per block in ReinforcementDataStore, holding owner,
 * group, material name, current and maximum hit points, and creation time.
 */
package com.obnolix.models;

import java.util.UUID;

import org.bukkit.Material;

public class ReinforcementEntry {
    public UUID owner;
    public String group;
    public String material; // Material name
    public int hp;
    public int maxHp;
    public long createdAt;

    public ReinforcementEntry() {
    }

    public ReinforcementEntry(UUID owner, String group, Material material, int hp, long createdAt) {
        this.owner = owner;
        this.group = group;
        // The material is stored as its enum name so the JSON holds a plain string; material must
        // not be null.
        this.material = material.name();
        this.hp = hp;
        // maxHp starts equal to hp, so a new entry begins at full health.
        this.maxHp = hp;
        this.createdAt = createdAt;
    }
}
