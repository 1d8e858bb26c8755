// Stand-in (not the real Bukkit API, not ObnoLix): only what ObnoLix calls.
package org.bukkit.block;

import java.util.Objects;
import org.bukkit.*;
import org.bukkit.block.data.BlockData;
import standin.Host;

/** A live view of one position: every call reads or writes the world as it is now. */
public class Block {
    private final World world;
    private final int x, y, z;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() { return world; }
    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }
    public Location getLocation() { return new Location(world, x, y, z); }
    public Chunk getChunk() { return world.getChunkAt(x >> 4, z >> 4); }
    public Block getRelative(BlockFace f) { return getRelative(f.getModX(), f.getModY(), f.getModZ()); }
    public Block getRelative(int dx, int dy, int dz) { return new Block(world, x + dx, y + dy, z + dz); }
    public Material getType() { return Host.get().data(this).getMaterial(); }
    public void setType(Material m) { Host.get().set(this, m); }
    public BlockData getBlockData() { return Host.get().data(this); }
    public void setBlockData(BlockData d) { Host.get().set(this, d); }
    public BlockState getState() { return Host.get().state(this); }
    public boolean breakNaturally() { return Host.get().breakNaturally(this); }

    public boolean equals(Object o) {
        return o instanceof Block b && b.world == world && b.x == x && b.y == y && b.z == z;
    }

    public int hashCode() { return Objects.hash(world, x, y, z); }
    /**
     * Gives just "x y z", while Bukkit's block text also shows its type.
     */
    public String toString() { return x + " " + y + " " + z; }
}
