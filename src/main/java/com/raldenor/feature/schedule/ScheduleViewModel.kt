/*
 * Keeps a weekly schedule screen's state as one immutable ScheduleState with seven DaySchedule
 * slots, keeps it in step with the repository, and turns user intents into new states. When
 * created, it asks the repository to set up defaults and collects the repository's stream of
 * ScheduleEntity rows, merging each non-empty emission into the current state. Intents edit days
 * only in memory. Only SaveClicked converts all seven days to entities, writes them, and sends a
 * one-off snackbar effect. Both mapping directions number the days 1 for Monday through 7 for
 * Sunday.
 */
package com.raldenor.feature.schedule

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raldenor.core.data.room.entity.ScheduleEntity
import com.raldenor.data.repository.schedule.ScheduleRepositoryImpl
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class ScheduleViewModel @Inject constructor(
    private val scheduleRepository: ScheduleRepositoryImpl,
) : ViewModel() {

    /**
     * Every write in this class goes through update, so collectors of state receive a whole new
     * ScheduleState rather than a partly changed one.
     */
    private val _state = MutableStateFlow(ScheduleState())
    val state: StateFlow<ScheduleState> = _state.asStateFlow()

    /**
     * With BUFFERED, send can queue effects while no collector is active instead of suspending at
     * once. receiveAsFlow hands each effect to only one collector, so a snackbar is not replayed
     * to a later subscriber.
     */
    private val _effect = Channel<ScheduleEffect>(Channel.BUFFERED)
    val effect: Flow<ScheduleEffect> = _effect.receiveAsFlow()

    init {
        // Initialize default schedule
        viewModelScope.launch {
            // This runs in its own coroutine, so nothing orders it against the observer launched
            // below. The observer just handles whatever the repository emits.
            scheduleRepository.initializeDefault()
        }
        // Observe schedule changes from Room
        viewModelScope.launch {
            scheduleRepository.observeSchedule().collect { entities ->
                if (entities.isNotEmpty()) {
                    _state.update { current ->
                        mapEntitiesToState(entities, current).copy(isLoading = false)
                    }
                } else {
                    _state.update { it.copy(isLoading = false) }
                }
            }
        }
    }

    /**
     * Every branch except SaveClicked changes state in memory only. Nothing reaches the repository
     * until a save.
     */
    fun onIntent(intent: ScheduleIntent) {
        when (intent) {
            is ScheduleIntent.ToggleDayEnabled -> {
                _state.update { state ->
                    val current = getDaySchedule(state, intent.day)
                    val updated = current.copy(enabled = intent.enabled)
                    // Toggling any single day clears alwaysOn, even when it re-enables that day.
                    // Time edits below leave the flag as it is.
                    updateDaySchedule(state, intent.day, updated).copy(alwaysOn = false)
                }
            }

            is ScheduleIntent.UpdateDayTime -> {
                _state.update { state ->
                    val current = getDaySchedule(state, intent.day)
                    // The four time values are copied as given, and enabled keeps its previous
                    // value.
                    val updated = current.copy(
                        startHour = intent.startHour,
                        startMinute = intent.startMinute,
                        endHour = intent.endHour,
                        endMinute = intent.endMinute,
                    )
                    updateDaySchedule(state, intent.day, updated)
                }
            }

            is ScheduleIntent.ToggleAlwaysOn -> {
                // Turning it on puts one enabled 0:00 to 23:59 slot on all seven days. Turning it
                // off keeps those day values and only clears the flag, so the days still read 0:00
                // to 23:59 until they are edited.
                val newState = if (intent.enabled) {
                    val alwaysOn = DaySchedule(
                        enabled = true,
                        startHour = 0,
                        startMinute = 0,
                        endHour = 23,
                        endMinute = 59,
                    )
                    _state.value.copy(
                        monday = alwaysOn,
                        tuesday = alwaysOn,
                        wednesday = alwaysOn,
                        thursday = alwaysOn,
                        friday = alwaysOn,
                        saturday = alwaysOn,
                        sunday = alwaysOn,
                        alwaysOn = true,
                    )
                } else {
                    _state.value.copy(alwaysOn = false)
                }
                _state.update { newState }
            }

            is ScheduleIntent.SaveClicked -> {
                saveSchedule()
            }
        }
    }

    /**
     * The when has no else branch, so adding a DayOfWeek value means adding a branch here and in
     * updateDaySchedule.
     */
    private fun getDaySchedule(state: ScheduleState, day: DayOfWeek): DaySchedule {
        return when (day) {
            DayOfWeek.MONDAY -> state.monday
            DayOfWeek.TUESDAY -> state.tuesday
            DayOfWeek.WEDNESDAY -> state.wednesday
            DayOfWeek.THURSDAY -> state.thursday
            DayOfWeek.FRIDAY -> state.friday
            DayOfWeek.SATURDAY -> state.saturday
            DayOfWeek.SUNDAY -> state.sunday
        }
    }

    private fun updateDaySchedule(state: ScheduleState, day: DayOfWeek, schedule: DaySchedule): ScheduleState {
        return when (day) {
            DayOfWeek.MONDAY -> state.copy(monday = schedule)
            DayOfWeek.TUESDAY -> state.copy(tuesday = schedule)
            DayOfWeek.WEDNESDAY -> state.copy(wednesday = schedule)
            DayOfWeek.THURSDAY -> state.copy(thursday = schedule)
            DayOfWeek.FRIDAY -> state.copy(friday = schedule)
            DayOfWeek.SATURDAY -> state.copy(saturday = schedule)
            DayOfWeek.SUNDAY -> state.copy(sunday = schedule)
        }
    }

    private fun saveSchedule() {
        viewModelScope.launch {
            // The state is read inside the coroutine, so the saved entities include every edit
            // made up to the moment it runs.
            _state.update { it.copy(isSaving = true) }
            try {
                val entities = stateToEntities(_state.value)
                scheduleRepository.updateAll(entities)
                _effect.send(ScheduleEffect.ShowSnackbar("\u041d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438 \u0441\u043e\u0445\u0440\u0430\u043d\u0435\u043d\u044b"))
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // Any other failure from the mapping or the repository write is logged and
                // reported to the user instead of crashing the scope.
                Log.w("ScheduleViewModel", "saveSchedule error", e)
                _effect.send(ScheduleEffect.ShowSnackbar("\u041f\u0440\u043e\u0438\u0437\u043e\u0448\u043b\u0430 \u043e\u0448\u0438\u0431\u043a\u0430. \u041f\u043e\u043f\u0440\u043e\u0431\u0443\u0439\u0442\u0435 \u043f\u043e\u0437\u0436\u0435"))
            } finally {
                // Runs after success, failure and cancellation alike, so isSaving cannot stay
                // stuck at true.
                _state.update { it.copy(isSaving = false) }
            }
        }
    }

    /**
     * Only days present in entities are replaced. The others keep their current values. A
     * dayOfWeek outside 1..7 is ignored, and if a day repeats, the last entity wins. alwaysOn is
     * then recomputed from the merged result, so it never keeps a stale flag.
     */
    private fun mapEntitiesToState(entities: List<ScheduleEntity>, currentState: ScheduleState): ScheduleState {
        var newState = currentState

        for (entity in entities) {
            val daySchedule = entity.toDaySchedule()
            newState = when (entity.dayOfWeek) {
                1 -> newState.copy(monday = daySchedule)
                2 -> newState.copy(tuesday = daySchedule)
                3 -> newState.copy(wednesday = daySchedule)
                4 -> newState.copy(thursday = daySchedule)
                5 -> newState.copy(friday = daySchedule)
                6 -> newState.copy(saturday = daySchedule)
                7 -> newState.copy(sunday = daySchedule)
                else -> newState
            }
        }

        // Check if all days are always-on (0:00-23:59, enabled)
        val allDays = listOf(
            newState.monday, newState.tuesday, newState.wednesday,
            newState.thursday, newState.friday, newState.saturday, newState.sunday,
        )
        // Example: six days at 0:00 to 23:59 plus a Sunday ending at 23:58 gives false. The same
        // happens if Sunday has the full range but is disabled.
        val isAlwaysOn = allDays.all {
            it.enabled && it.startHour == 0 && it.startMinute == 0 && it.endHour == 23 && it.endMinute == 59
        }

        return newState.copy(alwaysOn = isAlwaysOn)
    }

    /**
     * The entity's isEnabled becomes the day's enabled flag. The four time fields carry over
     * unchanged.
     */
    private fun ScheduleEntity.toDaySchedule(): DaySchedule {
        return DaySchedule(
            enabled = isEnabled,
            startHour = startHour,
            startMinute = startMinute,
            endHour = endHour,
            endMinute = endMinute,
        )
    }

    /**
     * The result always has seven entities, one per day, in Monday-to-Sunday order. For example,
     * saturday becomes dayOfWeek 6, matching the numbering that mapEntitiesToState reads back.
     */
    private fun stateToEntities(state: ScheduleState): List<ScheduleEntity> {
        return listOf(
            state.monday to 1,
            state.tuesday to 2,
            state.wednesday to 3,
            state.thursday to 4,
            state.friday to 5,
            state.saturday to 6,
            state.sunday to 7,
        ).map { (daySchedule, dayOfWeek) ->
            ScheduleEntity(
                dayOfWeek = dayOfWeek,
                isEnabled = daySchedule.enabled,
                startHour = daySchedule.startHour,
                startMinute = daySchedule.startMinute,
                endHour = daySchedule.endHour,
                endMinute = daySchedule.endMinute,
            )
        }
    }
}
