package com.raldenor.feature.customercabinet

import android.util.Log
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raldenor.core.data.datastore.UserPreferences
import com.raldenor.core.data.idempotency.IntentIdempotencyKey
import com.raldenor.core.data.repository.MoneyHubRepository
import com.raldenor.core.data.repository.NetworkJournalData
import com.raldenor.core.data.repository.NetworkJournalRepository
import com.raldenor.core.data.repository.NetworkPulseData
import com.raldenor.core.data.repository.NetworkPulseRepository
import com.raldenor.core.data.repository.WalletRepository
import com.raldenor.domain.marketplace.repository.MarketplaceRepository
import com.raldenor.domain.task.repository.TaskRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

@HiltViewModel
class CabinetViewModel @Inject constructor(
    private val marketplaceRepository: MarketplaceRepository,
    private val taskRepository: TaskRepository,
    private val walletRepository: WalletRepository,
    private val moneyHubRepository: MoneyHubRepository,
    private val userPreferences: UserPreferences,
    private val networkPulseRepository: NetworkPulseRepository,
    private val networkJournalRepository: NetworkJournalRepository,
    savedStateHandle: SavedStateHandle,
) : ViewModel() {

    private val transferKey = IntentIdempotencyKey(savedStateHandle, key = "cabinet_transfer")
    private var inFlightTransfer: Pair<String, String>? = null
    private var transferJob: Job? = null

    /**
     * A completed or cancelled job counts as not in flight, as does a null job.
     */
    private val isTransferInFlight: Boolean
        get() = transferJob?.isActive == true

    /** Network pulse data from the repository. */
    val networkPulse: StateFlow<NetworkPulseData> = networkPulseRepository.getPulse()

    /** Network activity feed. */
    val networkJournal: StateFlow<NetworkJournalData> = networkJournalRepository.getJournal()

    private val _state = MutableStateFlow(CabinetState())
    val state: StateFlow<CabinetState> = _state.asStateFlow()

    /**
     * The buffer keeps effects sent while no collector is active, and receiveAsFlow delivers each
     * effect to just one collector.
     */
    private val _effects = Channel<CabinetEffect>(Channel.BUFFERED)
    val effects: Flow<CabinetEffect> = _effects.receiveAsFlow()

    init {
        loadData()
        refreshMoneyHub()
    }

    /**
     * The fetched money hub is only logged and never written into state.
     */
    private fun refreshMoneyHub() {
        viewModelScope.launch {
            try {
                moneyHubRepository.getMoneyHub()
                    .onSuccess { data ->
                        android.util.Log.d("CabinetViewModel", "money_hub: ${data.accounts.size} accounts, lifetime_earned=${data.flows.lifetimeEarned}, schema=${data.schemaVersion}")
                    }
                    .onFailure { ex ->
                        android.util.Log.w("CabinetViewModel", "money_hub fetch failed: ${ex.message}")
                    }
            } catch (e: CancellationException) {
                // Cancellation is rethrown so that viewModelScope can cancel this coroutine;
                // otherwise the generic Exception catch below would swallow it.
                throw e
            } catch (e: Exception) {
                // Errors thrown outside the returned Result are only logged, so a failure here
                // never reaches the UI state.
                Log.w("CabinetViewModel", "money_hub unexpected: ${e.message}")
            }
        }
    }

}
