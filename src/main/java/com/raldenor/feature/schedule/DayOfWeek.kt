/*
 * Seven days ordered Monday first, so ordinal 0 is Monday and 6 is Sunday.
 */
package com.raldenor.feature.schedule

enum class DayOfWeek {
    MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY, SATURDAY, SUNDAY,
}
