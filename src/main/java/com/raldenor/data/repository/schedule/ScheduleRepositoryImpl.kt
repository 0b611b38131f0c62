/*
 * Serves the weekly schedule from a local database. Observing, reading and single-day writes touch
 * only the DAO, while a bulk update first writes locally and then pushes every given day to the
 * server. Because the local write comes first, stored rows change even when the upload fails.
 */
package com.raldenor.data.repository.schedule

import com.raldenor.core.data.room.dao.ScheduleDao
import com.raldenor.core.data.room.entity.ScheduleEntity
import com.raldenor.core.network.api.ScheduleApi
import com.raldenor.core.network.model.schedule.ScheduleDayDto
import com.raldenor.core.network.model.schedule.UpdateScheduleRequest
import java.util.TimeZone
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow

@Singleton
class ScheduleRepositoryImpl @Inject constructor(
    private val scheduleDao: ScheduleDao,
    private val scheduleApi: ScheduleApi,
) {
    fun observeSchedule(): Flow<List<ScheduleEntity>> = scheduleDao.observeSchedule()

    suspend fun getSchedule(): List<ScheduleEntity> = scheduleDao.getSchedule()

    suspend fun updateDay(day: ScheduleEntity) = scheduleDao.upsertDay(day)

    /**
     * Only the passed days are uploaded, so a partial list sends a partial schedule. If the local
     * upsert throws, the exception propagates and nothing is sent.
     */
    suspend fun updateAll(days: List<ScheduleEntity>) {
        scheduleDao.upsertAll(days)
        // Any failure while sending the schedule to the server is ignored.
        runCatching {
            scheduleApi.saveSchedule(
                UpdateScheduleRequest(
                    schedule = days.map { day ->
                        ScheduleDayDto(day.dayOfWeek, day.isEnabled, day.startHour, day.startMinute, day.endHour, day.endMinute)
                    },
                    timezone = TimeZone.getDefault().id,
                )
            )
        }
    }

    /**
     * Runs only on an empty table, seeding seven rows for days 1 (Monday) to 7 with default fields; nothing
     * is sent to the server.
     */
    suspend fun initializeDefault() {
        val existing = scheduleDao.getSchedule()
        if (existing.isEmpty()) {
            scheduleDao.upsertAll((1..7).map { dayOfWeek ->
                ScheduleEntity(dayOfWeek = dayOfWeek)
            })
        }
    }
}
