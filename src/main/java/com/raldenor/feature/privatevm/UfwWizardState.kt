package com.raldenor.feature.privatevm

import com.raldenor.domain.server.model.UfwApplyResult

/** UI state for the UFW rule wizard modal (domain typed result + transient UI flags only). */
data class UfwWizardState(
    val ruleText: String = "",
    val strictProbe: Boolean = true,
    /** Shows a warning when strict probe is turned off. */
    val showStrictProbeWarning: Boolean = false,
    val applyInProgress: Boolean = false,
    val result: UfwApplyResult? = null,
    val error: String? = null,
    val rateLimitRetryAfterSec: Int? = null,
    /** Set when applying failed with PrivateVmException.InvalidRule. */
    val invalidRule: Boolean = false,
)
