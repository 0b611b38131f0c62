/*
 * Turns onboarding intents into state updates and one-shot effects. Page intents change
 * currentPage in a StateFlow. Skip and get-started both save completion through UserPreferences
 * inside viewModelScope, then send a navigation effect; on failure the message goes into both the
 * state and an error effect.
 */
package com.raldenor.feature.onboarding

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raldenor.core.data.datastore.UserPreferences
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
class OnboardingViewModel @Inject constructor(
    private val userPreferences: UserPreferences
) : ViewModel() {

    private val _state = MutableStateFlow(OnboardingState())
    val state: StateFlow<OnboardingState> = _state.asStateFlow()

    /**
     * Buffered channel, so each effect reaches one collector only once, and sends made while
     * nobody collects wait in the buffer.
     */
    private val _effect = Channel<OnboardingEffect>(Channel.BUFFERED)
    val effect: Flow<OnboardingEffect> = _effect.receiveAsFlow()

    fun onIntent(intent: OnboardingIntent) {
        when (intent) {
            is OnboardingIntent.NextClicked -> {
                // Next stops at the last page: with totalPages 3, from page 2 nextPage is 3 and
                // nothing changes.
                val nextPage = _state.value.currentPage + 1
                if (nextPage < _state.value.totalPages) {
                    _state.update { it.copy(currentPage = nextPage) }
                }
            }
            is OnboardingIntent.SkipClicked -> {
                completeOnboarding()
            }
            is OnboardingIntent.GetStartedClicked -> {
                completeOnboarding()
            }
            is OnboardingIntent.PageChanged -> {
                // The page is taken as given, with no bounds check against totalPages.
                _state.update { it.copy(currentPage = intent.page) }
            }
        }
    }

    private fun completeOnboarding() {
        viewModelScope.launch {
            // Clears any previous error before the save starts.
            _state.update { it.copy(isLoading = true, error = null) }
            try {
                userPreferences.setOnboardingCompleted(true)
                _effect.send(OnboardingEffect.NavigateToDashboard)
            } catch (e: CancellationException) {
                // Let coroutine cancellation propagate instead of reporting it as an error
                throw e
            } catch (e: Exception) {
                // A null exception message falls back to the fixed text.
                val errorMessage = e.message ?: "Failed to save onboarding status. Please try again."
                _state.update { it.copy(isLoading = false, error = errorMessage) }
                _effect.send(OnboardingEffect.ShowError(errorMessage))
            } finally {
                // Also runs on success, so loading ends after navigation is sent; on failure it
                // repeats the reset already done.
                _state.update { it.copy(isLoading = false) }
            }
        }
    }
}
