package com.obnolix.util;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Bisected;
import org.bukkit.block.data.type.Chest;

/**
 * Static helpers for blocks that span two positions.
 */
public final class BlockUtil {
    private BlockUtil() {
    }

    /**
     * The other block of a door (any Bisected block) or double chest, or null if there is none.
     */
    public static Block getOtherHalf(Block block) {
        BlockData data = block.getBlockData();
        if (data instanceof Bisected bisected) {
            // A bottom half's partner is directly above it, a top half's directly below.
            return block.getRelative(bisected.getHalf() == Bisected.Half.BOTTOM ? BlockFace.UP : BlockFace.DOWN);
        }
        if (data instanceof Chest chest) {
            // A LEFT chest's partner is at its facing turned clockwise, a RIGHT chest's
            // counter-clockwise.
            switch (chest.getType()) {
                case LEFT:
                    // For example, a LEFT chest facing NORTH looks EAST, and a RIGHT chest facing
                    // NORTH looks WEST.
                    return block.getRelative(clockwise(chest.getFacing()));
                case RIGHT:
                    return block.getRelative(clockwise(chest.getFacing()).getOppositeFace());
                // A SINGLE chest has no partner.
                default:
                    return null;
            }
        }
        return null;
    }

    private static BlockFace clockwise(BlockFace face) {
        switch (face) {
            case NORTH: return BlockFace.EAST;
            case EAST: return BlockFace.SOUTH;
            case SOUTH: return BlockFace.WEST;
            case WEST: return BlockFace.NORTH;
            // Faces other than the four horizontal ones come back unchanged. Chest facings are
            // always horizontal.
            default: return face;
        }
    }
}
