/*
 * Declares one top-level string constant naming an exchange simple-entry request.
 */
package com.raldenor.app.navigation

const val EXCHANGE_SIMPLE_ENTRY_REQUEST: String = "exchange_simple_entry_request"
