/*
 * Represents a stop phase as either a known ExchangeStopPhase or the Unknown case.
 */
package com.raldenor.feature.customercabinet

import com.raldenor.core.data.repository.ExchangeStopPhase

sealed interface SimpleStopPhaseView {

    data class Known(val phase: ExchangeStopPhase) : SimpleStopPhaseView

    /**
     * Carries no phase value.
     */
    object Unknown : SimpleStopPhaseView
}
