/*
 * Request body carrying one required mode string, sent as {"mode": ...}.
 */
package com.raldenor.core.network.api

data class UserUpdateModeRequest(
	val mode: String,
)
