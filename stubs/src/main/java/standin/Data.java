// Stand-in server for ObnoLix (not the product, not Bukkit): block data of the stand-in world.
package standin;

import org.bukkit.Material;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.*;
import org.bukkit.block.data.type.*;

/** Holds every property; the subclasses pick which API interfaces a kind of block shows. */
public class Data implements BlockData {
    /**
     * Only doors, fence gates, levers, buttons, pressure plates and chests get property interfaces
     * here; every other material, trapdoors and stairs included, has none, where the game's block
     * data shows facing, half and more.
     */
    private final Material material;
    private BlockFace facing = BlockFace.NORTH;
    private Bisected.Half half = Bisected.Half.BOTTOM;
    private boolean open, powered;
    private Chest.Type type = Chest.Type.SINGLE;

    Data(Material material) { this.material = material; }

    public static Data of(Material m) {
        String n = m.name();
        if (n.endsWith("_DOOR")) {
            return new DoorData(m);
        } else if (n.endsWith("_FENCE_GATE")) {
            return new GateData(m);
        } else if (m == Material.LEVER || n.endsWith("_BUTTON") || n.endsWith("_PRESSURE_PLATE")) {
            return new PowerData(m);
        }
        return m == Material.CHEST ? new ChestData(m) : new Data(m);
    }

    /** Slots of a container block, 0 for any other block. */
    public static int containerSize(Material m) {
        // Dispensers, droppers, shulker boxes and the game's other containers get no slots here.
        return switch (m) {
            case CHEST, BARREL -> 27;
            case HOPPER -> 5;
            case FURNACE -> 3;
            default -> 0;
        };
    }

    public Material getMaterial() { return material; }
    public BlockFace getFacing() { return facing; }
    public void setFacing(BlockFace f) { facing = f; }
    public Bisected.Half getHalf() { return half; }
    public void setHalf(Bisected.Half h) { half = h; }
    public boolean isOpen() { return open; }
    public void setOpen(boolean o) { open = o; }
    public boolean isPowered() { return powered; }
    public void setPowered(boolean p) { powered = p; }
    public Chest.Type getType() { return type; }
    public void setType(Chest.Type t) { type = t; }

    public Data clone() {
        try {
            return (Data) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getAsString() {
        String s = (this instanceof Directional ? ",facing=" + facing : "") + (this instanceof Bisected ? ",half=" + half : "")
                + (this instanceof Chest ? ",type=" + type : "") + (this instanceof Openable ? ",open=" + open : "")
                + (this instanceof Powerable ? ",powered=" + powered : "");
        return material + (s.isEmpty() ? "" : "[" + s.substring(1) + "]");
    }

    public String toString() { return getAsString(); }

    static class DoorData extends Data implements Door {
        DoorData(Material m) { super(m); }
    }

    static class GateData extends Data implements Openable, Directional {
        GateData(Material m) { super(m); }
    }

    static class PowerData extends Data implements Powerable {
        PowerData(Material m) { super(m); }
    }

    static class ChestData extends Data implements Chest {
        ChestData(Material m) { super(m); }
    }
}
