/*
 * Holds a player's in-memory session state: which group names apply, the material and mode in use,
 * and the chat and auto-reinforce toggles.
 */
package com.obnolix.models;

import java.util.UUID;

import org.bukkit.Material;

public class PlayerState {
    public enum Mode {NORMAL, REINFORCE, INFO, BYPASS, ACID}

    public final UUID uuid;
    public String group;
    public String personalGroup;
    public String activeGroup;

    public Material activeMaterial;
    public Mode mode;
    public boolean groupChat = false;
    public boolean autoReinforce = false;

    public PlayerState(UUID uuid, String group) {
        this.uuid = uuid;
        this.group = group;
        // A new state starts in NORMAL mode; activeMaterial, personalGroup and activeGroup stay
        // null until they are set.
        this.mode = Mode.NORMAL;
    }
}
