/*
 * Gson-mapped recent recipient, where username may be null but email is declared non-null.
 */
package com.raldenor.core.network.api

import com.google.gson.annotations.SerializedName

data class RecentRecipientResponse(
    @SerializedName("username") val username: String?,
    @SerializedName("email")    val email: String
)
