/*
 * Holds the UFW rule wizard's state in one StateFlow and turns UI intents into updated copies of
 * it. Text, probe and dismiss intents change fields at once. Apply checks the trimmed rule, clears
 * the earlier outcome, sets the in-progress flag and calls the repository in viewModelScope. A
 * success stores the result. A failure is mapped by exception type to an error message plus
 * rate-limit or invalid-rule flags, and every branch clears applyInProgress.
 */
package com.raldenor.feature.privatevm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raldenor.domain.server.repository.PrivateVmException
import com.raldenor.domain.server.repository.PrivateVmRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class UfwWizardViewModel @Inject constructor(
    private val repo: PrivateVmRepository,
) : ViewModel() {

    private val _state = MutableStateFlow(UfwWizardState())
    val state: StateFlow<UfwWizardState> = _state.asStateFlow()

    fun handle(intent: UfwWizardIntent) {
        when (intent) {
            is UfwWizardIntent.SetRuleText -> _state.update {
                // Editing the rule clears the error and invalid-rule flag so a stale message does
                // not sit beside new text; the rate-limit delay is kept until dismissed.
                it.copy(ruleText = intent.text, error = null, invalidRule = false)
            }

            is UfwWizardIntent.SetStrictProbe -> _state.update {
                // Turning probing off raises the warning, and turning it back on hides it again.
                it.copy(
                    strictProbe = intent.enabled,
                    showStrictProbeWarning = !intent.enabled,
                )
            }

            UfwWizardIntent.DismissStrictProbeWarning -> _state.update {
                it.copy(showStrictProbeWarning = false)
            }

            is UfwWizardIntent.Apply -> apply(intent.guestId)

            UfwWizardIntent.DismissError -> _state.update {
                it.copy(error = null, rateLimitRetryAfterSec = null, invalidRule = false)
            }

            UfwWizardIntent.DismissResult -> _state.update { it.copy(result = null) }
        }
    }

    private fun apply(guestId: String) {
        // Whitespace-only input such as "  " trims to empty, so it sets an error and returns
        // without calling the repository or touching applyInProgress.
        val rule = _state.value.ruleText.trim()
        if (rule.isEmpty()) {
            _state.update { it.copy(error = "Введите правило UFW") }
            return
        }
        // Earlier result and error fields are cleared before the request starts, so neither shows
        // while it runs.
        _state.update {
            it.copy(
                applyInProgress = true,
                error = null,
                rateLimitRetryAfterSec = null,
                invalidRule = false,
                result = null,
            )
        }
        viewModelScope.launch {
            // strictProbe is read from state when the coroutine runs, not captured together with
            // the rule.
            repo.applyUfwRule(guestId, rule, _state.value.strictProbe)
                .onSuccess { res ->
                    _state.update { it.copy(applyInProgress = false, result = res) }
                }
                .onFailure { e -> applyFailure(e) }
        }
    }

    private fun applyFailure(e: Throwable) {
        _state.update {
            when (e) {
                is PrivateVmException.RateLimited -> it.copy(
                    applyInProgress = false,
                    error = e.message,
                    rateLimitRetryAfterSec = e.retryAfterSec,
                )

                is PrivateVmException.InvalidRule -> it.copy(
                    applyInProgress = false,
                    invalidRule = true,
                    error = e.message,
                )

                // ServiceUnavailable is matched as a single object and always gets a fixed
                // message, ignoring any exception text.
                PrivateVmException.ServiceUnavailable -> it.copy(
                    applyInProgress = false,
                    error = "Сервис firewall недоступен. Обратитесь в поддержку.",
                )

                is PrivateVmException.Conflict -> it.copy(
                    applyInProgress = false,
                    error = e.message ?: "Conflict",
                )

                else -> it.copy(
                    applyInProgress = false,
                    error = e.message ?: "Failed to apply UFW rule",
                )
            }
        }
    }
}
