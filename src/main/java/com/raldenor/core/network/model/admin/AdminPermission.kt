/*
 * Lists admin permissions as Gson-mapped enum constants, each tied to a dotted area.action string
 * used on the wire. Gson matches incoming strings to constants through these annotations, and a
 * string not listed here deserializes to null rather than failing.
 */
package com.raldenor.core.network.model.admin

import com.google.gson.annotations.SerializedName

enum class AdminPermission {
    /**
     * Editing a quoted value changes the wire form; renaming a constant alone does not.
     */
    @SerializedName("analytics.view") ANALYTICS_VIEW,
    @SerializedName("analytics.export") ANALYTICS_EXPORT,

    @SerializedName("users.view") USERS_VIEW,
    @SerializedName("users.edit") USERS_EDIT,
    @SerializedName("users.ban") USERS_BAN,
    @SerializedName("users.balance") USERS_BALANCE,

    @SerializedName("nodes.view") NODES_VIEW,
    @SerializedName("nodes.kick") NODES_KICK,

    @SerializedName("tasks.view") TASKS_VIEW,
    @SerializedName("tasks.cancel") TASKS_CANCEL,
    @SerializedName("tasks.reassign") TASKS_REASSIGN,

    @SerializedName("push.send") PUSH_SEND,
    @SerializedName("messages.create") MESSAGES_CREATE,
    @SerializedName("messages.edit") MESSAGES_EDIT,
    @SerializedName("messages.delete") MESSAGES_DELETE,

    @SerializedName("segments.view") SEGMENTS_VIEW,
    @SerializedName("segments.create") SEGMENTS_CREATE,
    @SerializedName("segments.edit") SEGMENTS_EDIT,
    @SerializedName("segments.delete") SEGMENTS_DELETE,

    @SerializedName("admins.view") ADMINS_VIEW,
    @SerializedName("admins.create") ADMINS_CREATE,
    @SerializedName("admins.edit") ADMINS_EDIT,
    @SerializedName("admins.delete") ADMINS_DELETE,

    /**
     * Gson maps enums by name, not position, so reordering or inserting constants leaves existing
     * JSON unchanged.
     */
    @SerializedName("system.settings") SYSTEM_SETTINGS,
    @SerializedName("system.logs") SYSTEM_LOGS,
}
