/*
 * Per-player record held by PlayerDataStore under its UUID, storing the name of the player's
 * selected group.
 */
package com.obnolix.models;

import java.util.UUID;

public class PlayerData {
    public UUID uuid;
    public String selectedGroup;

    public PlayerData() {
    }

    public PlayerData(UUID uuid) {
        this.uuid = uuid;
    }
}
