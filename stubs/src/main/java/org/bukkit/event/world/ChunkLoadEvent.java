// Stand-in (not the real Bukkit API, not ObnoLix): only what ObnoLix calls.
package org.bukkit.event.world;

import org.bukkit.*;
import org.bukkit.event.*;

public class ChunkLoadEvent extends Event {
    private static final HandlerList HANDLERS = new HandlerList();

    public HandlerList getHandlers() { return HANDLERS; }

    private final Chunk chunk;

    public ChunkLoadEvent(Chunk chunk, boolean newChunk) { this.chunk = chunk; }

    public Chunk getChunk() { return chunk; }
}
