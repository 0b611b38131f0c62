/*
 * Gson maps each layout constant to its lowercase wire name; BOTTOM_SHEET travels as bottom_sheet.
 */
package com.raldenor.core.network.model.admin

import com.google.gson.annotations.SerializedName

/** In-app message layout type */
enum class MessageType {
    @SerializedName("modal")        MODAL,
    @SerializedName("banner")       BANNER,
    @SerializedName("fullscreen")   FULLSCREEN,
    @SerializedName("bottom_sheet") BOTTOM_SHEET
}
