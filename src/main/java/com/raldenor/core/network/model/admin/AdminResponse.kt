/*
 * Wraps one admin record, which Gson maps from the JSON key named admin.
 */
package com.raldenor.core.network.model.admin

data class AdminResponse(
    val admin: AdminDto,
)
