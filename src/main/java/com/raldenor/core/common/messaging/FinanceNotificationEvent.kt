/*
 * Describes one finance notification; actionUrl stays null unless it is given.
 */
package com.raldenor.core.common.messaging

data class FinanceNotificationEvent(
    val title: String,
    val body: String,
    val actionUrl: String? = null,
)
