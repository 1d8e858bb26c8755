/*
 * Lists the actions a group can grant per role; Group's constructor gives all of them to OWNER.
 */
package com.obnolix.models;

public enum GroupPermission {
    REINFORCE,
    BUILD,
    CHESTS,
    DOORS,
    BYPASS,
    INVITE_MEMBERS,
    KICK_MEMBERS,
    PROMOTE_MEMBERS,
    MANAGE_BLACKLIST,
    MANAGE_PASSWORD,
    EDIT_PERMISSIONS,
    MERGE_GROUP,
    DELETE_GROUP
}
