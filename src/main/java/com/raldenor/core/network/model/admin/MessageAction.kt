/*
 * Gson reads and writes each user action as its lowercase wire name.
 */
package com.raldenor.core.network.model.admin

import com.google.gson.annotations.SerializedName

/** Action taken on an in-app message */
enum class MessageAction {
    @SerializedName("view")            VIEW,
    /**
     * View and viewed are separate constants, as are dismiss and dismissed, not aliases.
     */
    @SerializedName("viewed")          VIEWED,
    @SerializedName("primary_click")   PRIMARY_CLICK,
    @SerializedName("secondary_click") SECONDARY_CLICK,
    @SerializedName("dismiss")         DISMISS,
    @SerializedName("dismissed")       DISMISSED,
    @SerializedName("auto_closed")     AUTO_CLOSED
}
