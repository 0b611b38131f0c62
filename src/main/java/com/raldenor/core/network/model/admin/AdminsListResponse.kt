/*
 * Gson fills this wrapper from the JSON key "admins", taken from the property name.
 */
package com.raldenor.core.network.model.admin

data class AdminsListResponse(val admins: List<AdminDto>)
