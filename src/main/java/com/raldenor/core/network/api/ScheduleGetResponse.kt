/*
 * Wraps the schedule GET reply, which holds day entries under schedule.
 */
package com.raldenor.core.network.api

import com.raldenor.core.network.model.schedule.ScheduleDayDto

data class ScheduleGetResponse(val schedule: List<ScheduleDayDto>)
