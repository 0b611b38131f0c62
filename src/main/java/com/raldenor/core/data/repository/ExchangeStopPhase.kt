/*
 * Names three phases of an exchange stop; the enum itself enforces no order of moves between them.
 */
package com.raldenor.core.data.repository

enum class ExchangeStopPhase {
    WAITING_CONDITION,
    WAITING_DATA,
    TRIGGERED
}
