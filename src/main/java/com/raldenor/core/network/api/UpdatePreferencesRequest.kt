/*
 * Preferences update body in which every field is nullable and defaults to null, so a caller fills
 * only the settings it means to change.
 */
package com.raldenor.core.network.api

import com.google.gson.annotations.SerializedName

/**
 * referralNotificationMode is a plain String, and no set of allowed values is checked here.
 */
data class UpdatePreferencesRequest(
    val language: String? = null,
    @SerializedName("notification_node_alerts") val notificationNodeAlerts: Boolean? = null,
    @SerializedName("notification_payments") val notificationPayments: Boolean? = null,
    @SerializedName("notification_referrals") val notificationReferrals: Boolean? = null,
    @SerializedName("notification_messages") val notificationMessages: Boolean? = null,
    @SerializedName("referral_notification_mode") val referralNotificationMode: String? = null,
)
