// Stand-in (not the real Bukkit API, not ObnoLix): only what ObnoLix calls.
package org.bukkit.entity;

import org.bukkit.Location;

public class ArmorStand extends Entity {
    private boolean visible = true, gravity = true, marker;

    public ArmorStand(Location location) { super(EntityType.ARMOR_STAND, location); }
    public void setVisible(boolean on) { visible = on; }
    public boolean isVisible() { return visible; }
    public void setGravity(boolean on) { gravity = on; }
    public boolean hasGravity() { return gravity; }
    public void setMarker(boolean on) { marker = on; }
    public boolean isMarker() { return marker; }
}
