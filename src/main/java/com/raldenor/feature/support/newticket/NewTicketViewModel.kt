/*
 * Drives the form that creates a support ticket: the UI sends intents to onIntent, which either
 * stores a field value or validates and submits the form. Form values, per-field error messages
 * and the submitting flag live in one StateFlow that is only changed through atomic copy updates.
 * One-shot outcomes, such as a snackbar message or the new ticket's id, travel through a buffered
 * channel instead of state, so they are not replayed. Repository failures, whether returned in the
 * Result or thrown, are turned into string resources by HTTP code and error body text.
 */
package com.raldenor.feature.support.newticket

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.raldenor.core.common.R
import com.raldenor.core.data.datastore.SecurityPreferences
import com.raldenor.data.support.repository.ApiException
import com.raldenor.domain.support.repository.SupportRepository
import com.raldenor.feature.support.NewTicketEffect
import com.raldenor.feature.support.NewTicketIntent
import com.raldenor.feature.support.NewTicketState
import com.raldenor.feature.support.model.TicketPriority

import dagger.hilt.android.lifecycle.HiltViewModel
import java.io.IOException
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

/**
 * ViewModel for the New Support Ticket creation screen.
 *
 * Handles form state management and ticket submission.
 */
@HiltViewModel
class NewTicketViewModel
    @Inject
    constructor(
        private val repository: SupportRepository,
        private val securityPreferences: SecurityPreferences,
    ) : ViewModel() {
        private val _state = MutableStateFlow(NewTicketState())
        val state: StateFlow<NewTicketState> = _state.asStateFlow()

        // The buffer lets effects sent while no collector is active wait instead of being dropped.
        // Because of receiveAsFlow, each effect reaches only one collector.
        private val _effect = Channel<NewTicketEffect>(Channel.BUFFERED)
        val effect: Flow<NewTicketEffect> = _effect.receiveAsFlow()

        /** Current user ID from the security preferences */
        val selfUserId: String? get() = securityPreferences.getUserId()

        // Single entry point for the screen. Each intent maps to exactly one private handler.
        fun onIntent(intent: NewTicketIntent) {
            when (intent) {
                is NewTicketIntent.UpdateSubject -> updateSubject(intent.subject)
                is NewTicketIntent.UpdateDescription -> updateDescription(intent.description)
                is NewTicketIntent.SelectCategory -> selectCategory(intent.category)
                is NewTicketIntent.SetPriority -> setPriority(intent.priority)
                is NewTicketIntent.SubmitTicket -> submitTicket()
                is NewTicketIntent.ClearErrors -> clearErrors()
            }
        }

        // Clearing the field's error on every edit makes an earlier validation message vanish as
        // soon as the user types.
        private fun updateSubject(subject: String) {
            _state.update { it.copy(subject = subject, subjectError = null) }
        }

        private fun updateDescription(description: String) {
            _state.update { it.copy(description = description, descriptionError = null) }
        }

        private fun selectCategory(category: String) {
            _state.update { it.copy(selectedCategory = category, categoryError = null) }
        }

        // No error is reset here because none of the checks in submitTicket examine priority.
        private fun setPriority(priority: TicketPriority) {
            _state.update { it.copy(priority = priority) }
        }

        private fun submitTicket() {
            // A single snapshot feeds both validation and the request, so edits made while the
            // request runs are not sent.
            val currentState = _state.value

            // Validate inputs
            var hasErrors = false

            // The checks do not return early, so every invalid field gets its message in one pass.
            // Each check writes only its own error field.
            if (currentState.selectedCategory.isBlank()) {
                _state.update { it.copy(categoryError = "Please select a category") }
                hasErrors = true
            }

            if (currentState.subject.isBlank()) {
                _state.update { it.copy(subjectError = "Subject is required") }
                hasErrors = true
            } else if (currentState.subject.length < 5) {
                _state.update { it.copy(subjectError = "Subject must be at least 5 characters") }
                hasErrors = true
            }

            if (currentState.description.isBlank()) {
                _state.update { it.copy(descriptionError = "Description is required") }
                hasErrors = true
            } else if (currentState.description.length < 20) {
                _state.update { it.copy(descriptionError = "Please provide more details (at least 20 characters)") }
                hasErrors = true
            }

            // Returning here leaves isSubmitting unset and sends no request.
            if (hasErrors) return

            // Runs in viewModelScope, so the request is cancelled when the ViewModel is cleared.
            viewModelScope.launch {
                _state.update { it.copy(isSubmitting = true) }

                try {
                    val result =
                        repository.createTicket(
                            category = currentState.selectedCategory,
                            subject = currentState.subject,
                            description = currentState.description,
                            priority = currentState.priority.key,
                        )

                    // Failures returned in the Result and exceptions caught below take the same
                    // route. Both reset isSubmitting and map the error through mapSubmitError.
                    result.fold(
                        onSuccess = { ticket ->
                            _state.update { it.copy(isSubmitting = false) }
                            _effect.send(NewTicketEffect.ShowSnackbar(R.string.support_ticket_created))
                            _effect.send(NewTicketEffect.TicketCreated(ticket.id))
                        },
                        onFailure = { error ->
                            _state.update { it.copy(isSubmitting = false) }
                            _effect.send(NewTicketEffect.ShowSnackbar(mapSubmitError(error)))
                        },
                    )
                } catch (e: CancellationException) {
                    // Rethrown so that scope cancellation is not shown as an error snackbar. This
                    // catch must come before the Exception catch, which would otherwise match it.
                    throw e
                } catch (e: Exception) {
                    _state.update { it.copy(isSubmitting = false) }
                    _effect.send(NewTicketEffect.ShowSnackbar(mapSubmitError(e)))
                }
            }
        }

        /**
         * Maps a thrown error to a localized string resource for the create-ticket
         * flow. 400/422 are treated as validation failures and mapped per field.
         */
        private fun mapSubmitError(error: Throwable): Int {
            // HTTP errors are checked first, then IOException, and anything else becomes the
            // unknown error. For example, 503 maps to the server message, and 404 falls to the
            // generic validation hint.
            if (error is ApiException) {
                return when (error.code) {
                    400, 422 -> mapValidation400(error.errorBody)
                    401, 403 -> R.string.support_submit_error_session
                    429 -> R.string.support_submit_error_rate_limit
                    in 500..599 -> R.string.support_submit_error_server
                    else -> R.string.support_submit_error_validation
                }
            }
            if (error is IOException) return R.string.error_network
            return R.string.error_unknown
        }

        /**
         * Pick the most informative message for a 400/422 based on which field
         * the error body mentions. Falls back to the generic validation hint
         * when the body is missing or doesn't match a known field.
         */
        private fun mapValidation400(body: String?): Int {
            if (body == null) return R.string.support_submit_error_validation
            // Lowercasing lets "Subject" or "MIN=5" match. Branches are tried in order and the
            // first match wins. For example, "subject: min=5" gives the short-subject message even
            // if the body also mentions description.
            val low = body.lowercase()
            return when {
                low.contains("subject") && (low.contains("'min'") || low.contains("min=5")) ->
                    R.string.support_submit_error_subject_short
                low.contains("subject") && (low.contains("'max'") || low.contains("max=200")) ->
                    R.string.support_submit_error_subject_long
                low.contains("description") && (low.contains("'min'") || low.contains("min=10")) ->
                    R.string.support_submit_error_description_short
                low.contains("description") && (low.contains("'max'") || low.contains("max=5000")) ->
                    R.string.support_submit_error_description_long
                // A body that names category or priority but none of the length rules above ends
                // up here.
                low.contains("category") -> R.string.support_submit_error_category
                low.contains("priority") -> R.string.support_submit_error_priority
                else -> R.string.support_submit_error_validation
            }
        }

        private fun clearErrors() {
            // Only the error messages are cleared. Field values and priority stay as they are.
            _state.update { it.copy(subjectError = null, descriptionError = null, categoryError = null) }
        }
    }
