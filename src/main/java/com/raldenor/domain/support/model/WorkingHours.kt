/*
 * Support working hours: a timezone, weekday bounds, optional weekend bounds and a 24x7 flag.
 */
package com.raldenor.domain.support.model

data class WorkingHours(
    val timezone: String,
    val weekdayStart: String,
    val weekdayEnd: String,
    val weekendStart: String? = null,
    val weekendEnd: String? = null,
    val is24x7: Boolean = false
)
