// Stand-in (not the real Bukkit API, not ObnoLix): only what ObnoLix calls.
package org.bukkit.entity;

import java.util.*;
import org.bukkit.*;
import standin.Host;

public class Entity {
    private final EntityType type;
    private final UUID id;
    protected Location location;
    private final Set<String> tags = new LinkedHashSet<>();
    private String customName;
    private boolean nameVisible, invulnerable, valid = true;

    public Entity(EntityType type, Location location, UUID id) {
        this.type = type;
        this.location = location.clone();
        this.id = id;
    }

    public Entity(EntityType type, Location location) { this(type, location, UUID.randomUUID()); }
    public EntityType getType() { return type; }
    public UUID getUniqueId() { return id; }
    public Location getLocation() { return location.clone(); }
    public World getWorld() { return location.getWorld(); }

    /**
     * This always succeeds and only copies the location, whereas Bukkit's teleport can return
     * false, for example for a removed entity.
     */
    public boolean teleport(Location l) {
        location = l.clone();
        return true;
    }

    public boolean isValid() { return valid; }

    public void remove() {
        if (valid) {
            valid = false;
            Host.get().removed(this);
        }
    }

    public boolean addScoreboardTag(String tag) { return tags.add(tag); }
    public Set<String> getScoreboardTags() { return tags; }
    public String getCustomName() { return customName; }
    public void setCustomName(String name) { customName = name; }
    public void setCustomNameVisible(boolean on) { nameVisible = on; }
    public void setInvulnerable(boolean on) { invulnerable = on; }
}
