/*
 * Holds the promo-event admin state in one MutableStateFlow and sends one-off error and success
 * messages through a buffered channel. Form edits change the state at once, while load, toggle and
 * create each launch a coroutine on the given scope. That coroutine sets a busy flag, calls the
 * repository, then clears the flag and either updates the list or sends an effect. The host copies
 * these fields into its AdminState with applyTo. applyTo reads the current flow value, so it has
 * to be called again after each change. createPromo checks the form before any request and reloads
 * the list after a successful create.
 */
package com.raldenor.feature.admin

import com.raldenor.core.common.result.Result
import com.raldenor.domain.server.model.AdminPromoEvent
import com.raldenor.domain.server.repository.AdminRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Composed delegate that owns the promo-event admin state (list, toggle, create dialog).
 * State is applied to [AdminState] via [applyTo].
 */
class AdminPromoDelegate(
    private val adminRepository: AdminRepository,
    private val scope: CoroutineScope
) {
    /**
     * Form inputs are kept as raw strings and parsed only in createPromo. multiplierInput starts
     * at "2.0", so an untouched field parses to 2.0. togglingId holds at most one in-flight promo
     * id, so a second toggle overwrites the first.
     */
    data class PromoState(
        val promos: List<AdminPromoEvent> = emptyList(),
        val promosLoading: Boolean = false,
        val showCreateDialog: Boolean = false,
        val nameInput: String = "",
        val descriptionInput: String = "",
        val multiplierInput: String = "2.0",
        val startsAtInput: String = "",
        val endsAtInput: String = "",
        val togglingId: String? = null,
        val creating: Boolean = false
    )

    private val _state = MutableStateFlow(PromoState())
    val state: StateFlow<PromoState> = _state.asStateFlow()

    /**
     * With BUFFERED capacity, send usually returns without waiting for a collector. receiveAsFlow
     * gives each effect to a single collector and never replays it.
     */
    private val _effect = Channel<AdminEffect>(Channel.BUFFERED)
    val effect: Flow<AdminEffect> = _effect.receiveAsFlow()

    /** Apply this delegate's promo fields onto the shared AdminState. */
    fun applyTo(state: AdminState): AdminState = state.copy(
        promos = _state.value.promos,
        promosLoading = _state.value.promosLoading,
        showCreatePromoDialog = _state.value.showCreateDialog,
        promoNameInput = _state.value.nameInput,
        promoDescriptionInput = _state.value.descriptionInput,
        promoMultiplierInput = _state.value.multiplierInput,
        promoStartsAtInput = _state.value.startsAtInput,
        promoEndsAtInput = _state.value.endsAtInput,
        promoTogglingId = _state.value.togglingId,
        promoCreating = _state.value.creating
    )

    /** Fetch all promo events. */
    fun loadPromos() {
        scope.launch {
            // The flag is set before the repository call. It is cleared on the success path, the
            // error path and the caught-exception path.
            _state.update { it.copy(promosLoading = true) }
            try {
                when (val result = adminRepository.getAdminPromos()) {
                    is Result.Success -> {
                        _state.update { it.copy(promos = result.data, promosLoading = false) }
                    }
                    is Result.Error -> {
                        _state.update { it.copy(promosLoading = false) }
                        _effect.send(AdminEffect.ShowError("Load promos failed: ${result.error.message}"))
                    }
                    is Result.Loading -> { }
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _state.update { it.copy(promosLoading = false) }
                _effect.send(AdminEffect.ShowError("Load promos failed: ${e.message}"))
            }
        }
    }

    /** Activate/deactivate a promo. */
    fun togglePromo(promoId: String) {
        scope.launch {
            _state.update { it.copy(togglingId = promoId) }
            try {
                when (val result = adminRepository.toggleAdminPromo(promoId)) {
                    is Result.Success -> {
                        // The repository returns the promo's new active flag as result.data. Only
                        // the promo with a matching id is replaced. If that id is no longer in the
                        // list, the list stays the same, but togglingId is still cleared.
                        val isActive = result.data
                        _state.update { s ->
                            s.copy(
                                promos = s.promos.map { p ->
                                    if (p.id == promoId) p.copy(isActive = isActive) else p
                                },
                                togglingId = null
                            )
                        }
                    }
                    is Result.Error -> {
                        _state.update { it.copy(togglingId = null) }
                        _effect.send(AdminEffect.ShowError("Toggle failed: ${result.error.message}"))
                    }
                    is Result.Loading -> { }
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _state.update { it.copy(togglingId = null) }
                _effect.send(AdminEffect.ShowError("Toggle failed: ${e.message}"))
            }
        }
    }

    /** Show the create promo dialog. */
    fun showCreateDialog() {
        _state.update { it.copy(showCreateDialog = true) }
    }

    /** Dismiss the create promo dialog and clear inputs. */
    fun dismissCreateDialog() {
        // The inputs are reset to the same defaults as PromoState, including "2.0". The creating
        // and togglingId flags are left as they are.
        _state.update {
            it.copy(
                showCreateDialog = false,
                nameInput = "",
                descriptionInput = "",
                multiplierInput = "2.0",
                startsAtInput = "",
                endsAtInput = ""
            )
        }
    }

    /** Update a single promo form field. */
    fun updateField(field: PromoField, value: String) {
        // The value is stored without any checks, and an empty string is allowed here. Validation
        // happens only when createPromo runs.
        _state.update {
            when (field) {
                PromoField.NAME -> it.copy(nameInput = value)
                PromoField.DESCRIPTION -> it.copy(descriptionInput = value)
                PromoField.MULTIPLIER -> it.copy(multiplierInput = value)
                PromoField.STARTS_AT -> it.copy(startsAtInput = value)
                PromoField.ENDS_AT -> it.copy(endsAtInput = value)
            }
        }
    }

    /** Create a new promo event from dialog inputs. */
    fun createPromo() {
        // The state is read once, so edits made after this call do not change the request. For
        // example, multiplierInput "1,5" gives null and only an error is sent, while "1.5" gives
        // 1.5. A blank description passes the check.
        val s = _state.value
        val multiplier = s.multiplierInput.toDoubleOrNull()
        if (s.nameInput.isBlank() || multiplier == null || s.startsAtInput.isBlank() || s.endsAtInput.isBlank()) {
            // The error goes out from a launched coroutine because send suspends and createPromo
            // is not a suspend function.
            scope.launch { _effect.send(AdminEffect.ShowError("Fill all required fields (name, multiplier, dates)")) }
            return
        }

        scope.launch {
            _state.update { it.copy(creating = true) }
            try {
                when (val result = adminRepository.createAdminPromo(
                    name = s.nameInput,
                    description = s.descriptionInput,
                    multiplier = multiplier,
                    startsAt = s.startsAtInput,
                    endsAt = s.endsAtInput
                )) {
                    is Result.Success -> {
                        // The dialog closes but its inputs keep their values until
                        // dismissCreateDialog. loadPromos then starts its own coroutine to fetch
                        // the list again, which includes the new promo.
                        _state.update { it.copy(showCreateDialog = false, creating = false) }
                        _effect.send(AdminEffect.ShowSuccess("Promo event created"))
                        loadPromos()
                    }
                    is Result.Error -> {
                        _state.update { it.copy(creating = false) }
                        _effect.send(AdminEffect.ShowError("Create failed: ${result.error.message}"))
                    }
                    is Result.Loading -> { }
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _state.update { it.copy(creating = false) }
                _effect.send(AdminEffect.ShowError("Create failed: ${e.message}"))
            }
        }
    }
}
