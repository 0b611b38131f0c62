/*
 * Gson-mapped page of directory users, with a total count and a has-more flag.
 */
package com.raldenor.core.network.api

import com.google.gson.annotations.SerializedName

data class ContactDirectoryResponse(
    val users: List<DirectoryUserDto>,
    val total: Int,
    val page: Int,
    @SerializedName("has_more") val hasMore: Boolean
)
