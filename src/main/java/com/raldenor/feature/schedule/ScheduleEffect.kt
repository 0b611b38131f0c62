/*
 * Effects emitted for the schedule feature; the only case carries a snackbar message.
 */
package com.raldenor.feature.schedule

sealed class ScheduleEffect {
    data class ShowSnackbar(val message: String) : ScheduleEffect()
}
