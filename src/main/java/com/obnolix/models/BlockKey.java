package com.obnolix.models;

import java.util.Objects;
import java.util.UUID;

/**
 * A block position: world UID and coordinates. Its string form is "world;x;y;z".
 */
public class BlockKey {
    public final UUID world;
    public final int x;
    public final int y;
    public final int z;

    public BlockKey(UUID world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public String toStringKey() {
        // A world UID u with x = 10, y = -5, z = 3 gives "u;10;-5;3". The minus signs cannot clash
        // with the ';' separator.
        return world + ";" + x + ";" + y + ";" + z;
    }

    /**
     * Throws on a key that is not four parts, a UUID and three whole numbers.
     */
    public static BlockKey fromStringKey(String key) {
        // A UUID contains '-' but never ';', so splitting on ';' yields the four parts that
        // toStringKey wrote.
        String[] parts = key.split(";");
        if (parts.length != 4) throw new IllegalArgumentException("Bad block key: " + key);
        return new BlockKey(UUID.fromString(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]), Integer.parseInt(parts[3]));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BlockKey)) return false;
        BlockKey k = (BlockKey) o;
        // Keys are equal only with the same world and the same coordinates. hashCode uses the same
        // four fields.
        return x == k.x && y == k.y && z == k.z && Objects.equals(world, k.world);
    }

    @Override
    public int hashCode() {
        return Objects.hash(world, x, y, z);
    }
}
