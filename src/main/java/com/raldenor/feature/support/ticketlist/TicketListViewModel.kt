/*
 * Backs the support ticket list screen. It fetches the first page of up to 100 tickets when
 * constructed and maps each domain ticket to the feature model. The full mapped list is held in
 * allTickets, and only the subset matching the current filter is published as state.tickets.
 * Screen actions arrive through onIntent. Navigation and snackbar events are one-shot and go out
 * through a buffered channel rather than through state. Every successful fetch re-applies the
 * filter held in state, so the filter survives reloads and refreshes.
 */
package com.raldenor.feature.support.ticketlist

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raldenor.core.common.R
import com.raldenor.domain.support.model.TicketPriority as DomainTicketPriority
import com.raldenor.domain.support.model.TicketStatus as DomainTicketStatus
import com.raldenor.domain.support.repository.SupportRepository
import com.raldenor.feature.support.TicketFilter
import com.raldenor.feature.support.TicketListEffect
import com.raldenor.feature.support.TicketListIntent
import com.raldenor.feature.support.TicketListState
import com.raldenor.feature.support.model.Ticket
import com.raldenor.feature.support.model.TicketPriority
import com.raldenor.feature.support.model.TicketStatus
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
class TicketListViewModel @Inject constructor(
    private val repository: SupportRepository
) : ViewModel() {

    private val _state = MutableStateFlow(TicketListState())
    val state: StateFlow<TicketListState> = _state.asStateFlow()

    /**
     * Channel.BUFFERED queues events sent while no collector is active. receiveAsFlow hands each
     * event to only one collector.
     */
    private val _effect = Channel<TicketListEffect>(Channel.BUFFERED)
    val effect: Flow<TicketListEffect> = _effect.receiveAsFlow()

    /**
     * Unfiltered cache that filter changes read from. It is replaced wholesale on each successful
     * fetch and left untouched on failure.
     */
    private var allTickets: List<Ticket> = emptyList()

    /**
     * Loading starts on construction. A later LoadTickets intent launches a second, concurrent
     * fetch rather than reusing this one.
     */
    init {
        loadTickets()
    }

    fun onIntent(intent: TicketListIntent) {
        when (intent) {
            is TicketListIntent.LoadTickets -> loadTickets()
            is TicketListIntent.RefreshTickets -> refreshTickets()
            is TicketListIntent.SetFilter -> setFilter(intent.filter)
            is TicketListIntent.OpenTicket -> openTicket(intent.ticketId)
            is TicketListIntent.CreateNewTicket -> createNewTicket()
            is TicketListIntent.ClearError -> clearError()
        }
    }

    private fun loadTickets() {
        viewModelScope.launch {
            // A full load uses isLoading and reports failure through state.error. A refresh uses
            // isRefreshing and a snackbar instead.
            _state.update { it.copy(isLoading = true) }

            try {
                // Only page 1 with no status filter is requested. Tickets beyond the first 100
                // never appear, and all filtering happens on the client.
                val result = repository.getTickets(page = 1, limit = 100, status = null)

                // On success, a missing lastMessagePreview becomes an empty description, and the
                // filter is applied before isLoading is cleared. On failure, the previous tickets
                // stay visible and error.message, which may be null, is stored.
                result.fold(
                    onSuccess = { response ->
                        allTickets = response.tickets.map { domainTicket ->
                            Ticket(
                                id = domainTicket.id,
                                subject = domainTicket.subject,
                                description = domainTicket.lastMessagePreview ?: "",
                                category = domainTicket.category,
                                status = domainTicket.status.mapDomainStatus(),
                                priority = domainTicket.priority.mapDomainPriority(),
                                createdAt = domainTicket.createdAt,
                                updatedAt = domainTicket.updatedAt
                            )
                        }
                        applyFilter(_state.value.filter)
                        _state.update { it.copy(isLoading = false) }
                    },
                    onFailure = { error ->
                        _state.update { it.copy(isLoading = false, error = error.message) }
                    }
                )
            } catch (e: CancellationException) {
                // Rethrown so cancelling viewModelScope stops the coroutine instead of being
                // reported as a load error.
                throw e
            } catch (e: Exception) {
                // Covers exceptions thrown by getTickets itself rather than returned inside the
                // Result.
                _state.update { it.copy(isLoading = false, error = e.message) }
            }
        }
    }

    /**
     * Exhaustive when, so any new domain status must be mapped here before this compiles.
     */
    private fun DomainTicketStatus.mapDomainStatus(): TicketStatus {
        return when (this) {
            DomainTicketStatus.OPEN -> TicketStatus.OPEN
            DomainTicketStatus.IN_PROGRESS -> TicketStatus.IN_PROGRESS
            DomainTicketStatus.WAITING_USER -> TicketStatus.WAITING_USER
            // WAITING_AGENT has no feature counterpart and is shown as IN_PROGRESS.
            DomainTicketStatus.WAITING_AGENT -> TicketStatus.IN_PROGRESS
            DomainTicketStatus.RESOLVED -> TicketStatus.RESOLVED
            DomainTicketStatus.CLOSED -> TicketStatus.CLOSED
        }
    }

    private fun DomainTicketPriority.mapDomainPriority(): TicketPriority {
        return when (this) {
            DomainTicketPriority.LOW -> TicketPriority.LOW
            DomainTicketPriority.NORMAL -> TicketPriority.NORMAL
            DomainTicketPriority.HIGH -> TicketPriority.HIGH
            DomainTicketPriority.URGENT -> TicketPriority.URGENT
        }
    }

    /**
     * Same fetch and mapping as loadTickets, but the visible list is kept while refreshing.
     */
    private fun refreshTickets() {
        viewModelScope.launch {
            _state.update { it.copy(isRefreshing = true) }

            try {
                val result = repository.getTickets(page = 1, limit = 100, status = null)

                // The failure cause is discarded. The user sees only the generic network message,
                // and state.error is not set.
                result.fold(
                    onSuccess = { response ->
                        allTickets = response.tickets.map { domainTicket ->
                            Ticket(
                                id = domainTicket.id,
                                subject = domainTicket.subject,
                                description = domainTicket.lastMessagePreview ?: "",
                                category = domainTicket.category,
                                status = domainTicket.status.mapDomainStatus(),
                                priority = domainTicket.priority.mapDomainPriority(),
                                createdAt = domainTicket.createdAt,
                                updatedAt = domainTicket.updatedAt
                            )
                        }
                        applyFilter(_state.value.filter)
                        _state.update { it.copy(isRefreshing = false) }
                    },
                    onFailure = {
                        _state.update { it.copy(isRefreshing = false) }
                        _effect.send(TicketListEffect.ShowSnackbar(R.string.error_network))
                    }
                )
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _state.update { it.copy(isRefreshing = false) }
                _effect.send(TicketListEffect.ShowSnackbar(R.string.error_network))
            }
        }
    }

    /**
     * The filter is stored in state first because fetches read it from _state when they finish. A
     * filter chosen while a fetch is in flight is therefore applied to the new list.
     */
    private fun setFilter(filter: TicketFilter) {
        _state.update { it.copy(filter = filter) }
        applyFilter(filter)
    }

    private fun applyFilter(filter: TicketFilter) {
        val filteredTickets = when (filter) {
            TicketFilter.ALL -> allTickets
            TicketFilter.OPEN -> allTickets.filter { it.status == TicketStatus.OPEN }
            // This tab also holds WAITING_USER and, through the status mapping, domain
            // WAITING_AGENT. For example, with statuses OPEN, WAITING_AGENT, WAITING_USER and
            // CLOSED, this filter yields 2 tickets.
            TicketFilter.IN_PROGRESS -> allTickets.filter {
                it.status == TicketStatus.IN_PROGRESS || it.status == TicketStatus.WAITING_USER
            }
            TicketFilter.RESOLVED -> allTickets.filter { it.status == TicketStatus.RESOLVED }
            TicketFilter.CLOSED -> allTickets.filter { it.status == TicketStatus.CLOSED }
        }
        // Only the tickets field changes. Loading flags, error and filter are kept as they are.
        _state.update { it.copy(tickets = filteredTickets) }
    }

    /**
     * send is a suspend function, so it must be called from a coroutine.
     */
    private fun openTicket(ticketId: String) {
        viewModelScope.launch {
            _effect.send(TicketListEffect.NavigateToTicket(ticketId))
        }
    }

    private fun createNewTicket() {
        viewModelScope.launch {
            _effect.send(TicketListEffect.NavigateToNewTicket)
        }
    }

    /**
     * Only the error message is cleared. The list and the loading flags are unchanged.
     */
    private fun clearError() {
        _state.update { it.copy(error = null) }
    }
}
