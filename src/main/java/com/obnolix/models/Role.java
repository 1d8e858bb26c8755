/*
 * Ranks group roles by weight, from OWNER at 4 down to PUBLIC at 0.
 */
package com.obnolix.models;

public enum Role {
    OWNER(4),
    ADMIN(3),
    MOD(2),
    MEMBER(1),
    PUBLIC(0);
    public final int weight;

    Role(int w) {
        this.weight = w;
    }

    /**
     * For example, MOD.isAtLeast(MEMBER) is true because 2 >= 1; equal roles also pass.
     */
    public boolean isAtLeast(Role other) {
        return this.weight >= other.weight;
    }
}
