// Stand-in (not the real Bukkit API, not ObnoLix): only what ObnoLix calls.
package org.bukkit;

import java.nio.charset.StandardCharsets;
import java.util.*;
import org.bukkit.block.Block;
import org.bukkit.entity.*;
import org.bukkit.inventory.ItemStack;
import standin.Host;

public class World {
    private final String name;
    private final UUID uid;

    public World(String name) {
        this.name = name;
        this.uid = UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
    }

    public String getName() { return name; }
    public UUID getUID() { return uid; }
    public Block getBlockAt(int x, int y, int z) { return new Block(this, x, y, z); }
    public Block getBlockAt(Location l) { return l.getBlock(); }
    public Chunk getChunkAt(int x, int z) { return new Chunk(this, x, z); }
    public List<Entity> getEntities() { return Host.get().entities(this); }
    /**
     * Drops the item exactly at the given location, where Bukkit adds a random offset.
     */
    public Item dropItemNaturally(Location l, ItemStack item) { return Host.get().spawn(new Item(l, item.clone())); }

    public <T extends Entity> T spawn(Location l, Class<T> type) {
        try {
            return Host.get().spawn(type.getConstructor(Location.class).newInstance(l.clone()));
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot spawn " + type.getSimpleName());
        }
    }
}
