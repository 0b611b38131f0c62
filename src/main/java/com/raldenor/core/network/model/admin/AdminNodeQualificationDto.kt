/*
 * Carries a node's qualification and risk state as read by Gson from admin JSON.
 */
package com.raldenor.core.network.model.admin

import com.google.gson.annotations.SerializedName

/**
 * Defaults on every parameter give a no-argument constructor, so Gson keeps them for absent keys.
 */
data class AdminNodeQualificationDto(
    @SerializedName("status") val status: String = "",
    @SerializedName("qualification_level") val qualificationLevel: Int = 0,
    @SerializedName("reliability_score") val reliabilityScore: Double = 0.0,
    @SerializedName("fraud_risk_score") val fraudRiskScore: Double = 0.0,
    @SerializedName("compliance_status") val complianceStatus: String = "",
    @SerializedName("last_reviewed_at") val lastReviewedAt: String? = null,
    @SerializedName("next_review_at") val nextReviewAt: String? = null,
)
