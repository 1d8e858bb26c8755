// Stand-in (not the real Bukkit API, not ObnoLix): only what ObnoLix calls.
package org.bukkit.event;

/** Kept for the Event signature; the stand-in server dispatches by the handler's parameter type. */
public class HandlerList {
}
