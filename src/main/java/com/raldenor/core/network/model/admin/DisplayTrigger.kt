/*
 * Gson maps each constant to and from its lowercase SerializedName string, e.g. "screen_view" to
 * SCREEN_VIEW.
 */
package com.raldenor.core.network.model.admin

import com.google.gson.annotations.SerializedName

enum class DisplayTrigger {
    @SerializedName("app_open") APP_OPEN,
    @SerializedName("screen_view") SCREEN_VIEW,
    @SerializedName("event") EVENT,
    @SerializedName("immediate") IMMEDIATE
}
