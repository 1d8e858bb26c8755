/*
 * Bukkit event carrying the name of a deleted group. Bukkit requires the one static HandlerList,
 * which both getHandlers and getHandlerList return, so that listeners can register for it.
 */
package com.obnolix.events;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Called on the main thread after a group is deleted.
 */
public class GroupDeleteEvent extends Event {
    private static final HandlerList HANDLERS = new HandlerList();
    private final String groupName;

    public GroupDeleteEvent(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupName() {
        return groupName;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
