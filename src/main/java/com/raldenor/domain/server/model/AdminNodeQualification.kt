/*
 * Immutable value holding a qualification status, level, reliability and fraud risk scores, and
 * compliance status.
 */
package com.raldenor.domain.server.model

import java.time.Instant

/**
 * Both review instants may be null, and no field is validated.
 */
data class AdminNodeQualification(
    val status: String,
    val qualificationLevel: Int,
    val reliabilityScore: Double,
    val fraudRiskScore: Double,
    val complianceStatus: String,
    val lastReviewedAt: Instant?,
    val nextReviewAt: Instant?
)
