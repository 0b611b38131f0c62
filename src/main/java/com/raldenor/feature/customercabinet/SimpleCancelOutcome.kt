/*
 * Five cancel outcomes; stop-phase eligibility requires none to be recorded.
 */
package com.raldenor.feature.customercabinet

enum class SimpleCancelOutcome { REQUESTED, UNKNOWN, REFUSED, CHANGED, RESOLVED }
