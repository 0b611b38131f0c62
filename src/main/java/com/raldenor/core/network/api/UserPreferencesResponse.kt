/*
 * Carries a user's saved preferences from the server: language and theme may be null, while every
 * notification switch is on and the referral mode is "realtime" when the JSON omits them.
 */
package com.raldenor.core.network.api

import com.google.gson.annotations.SerializedName

/**
 * SerializedName maps each snake_case JSON key onto the camelCase property beside it.
 */
data class UserPreferencesResponse(
	val language: String? = null,
	val theme: String? = null,
	@SerializedName("notification_node_alerts") val notificationNodeAlerts: Boolean = true,
	@SerializedName("notification_payments") val notificationPayments: Boolean = true,
	@SerializedName("notification_referrals") val notificationReferrals: Boolean = true,
	@SerializedName("notification_messages") val notificationMessages: Boolean = true,
	@SerializedName("referral_notification_mode") val referralNotificationMode: String = "realtime",
)
