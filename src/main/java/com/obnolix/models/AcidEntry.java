/*
 * Pairs an acid block's location with the block it targets and a start and end time, in public
 * fields that AcidDataStore stores as JSON.
 */
package com.obnolix.models;

public class AcidEntry {
    public BlockKey acidBlockLocation;
    public BlockKey targetBlockLocation;
    public long startTime;
    public long endTime;

    public AcidEntry() {
    }

    public AcidEntry(BlockKey acid, BlockKey target, long startTime, long endTime) {
        this.acidBlockLocation = acid;
        this.targetBlockLocation = target;
        this.startTime = startTime;
        this.endTime = endTime;
    }
}
