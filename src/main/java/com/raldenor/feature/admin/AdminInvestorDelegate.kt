/*
 * Keeps the investor part of an admin screen as its own state plus one-shot messages. Each load
 * method launches in the supplied scope, raises its own loading flag, calls the repository, then
 * stores the result or clears the flag and sends an error effect. The credit call only sends a
 * success or error effect and changes no state. A caller copies the current snapshot into its
 * larger AdminState through applyTo.
 */
package com.raldenor.feature.admin

import com.raldenor.domain.server.model.AdminInvestorEarningDomain
import com.raldenor.domain.server.model.AdminInvestorPositionDomain
import com.raldenor.domain.server.model.AdminInvestorStats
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

class AdminInvestorDelegate(
    private val adminRepository: AdminRepository,
    private val scope: CoroutineScope
) {
    /**
     * Each data set has its own loading flag, so stats, positions and earnings load independently;
     * subTab starts at 0 and is stored without a range check.
     */
    data class InvestorState(
        val stats: AdminInvestorStats? = null,
        val positions: List<AdminInvestorPositionDomain> = emptyList(),
        val earnings: List<AdminInvestorEarningDomain> = emptyList(),
        val statsLoading: Boolean = false,
        val positionsLoading: Boolean = false,
        val earningsLoading: Boolean = false,
        val subTab: Int = 0
    )

    private val _state = MutableStateFlow(InvestorState())
    val state: StateFlow<InvestorState> = _state.asStateFlow()

    /**
     * Read through receiveAsFlow, so each effect reaches one collector only, and send suspends
     * once the buffer is full instead of dropping messages.
     */
    private val _effect = Channel<AdminEffect>(Channel.BUFFERED)
    val effect: Flow<AdminEffect> = _effect.receiveAsFlow()

    fun loadStats() {
        scope.launch {
            _state.update { it.copy(statsLoading = true) }
            try {
                val stats = adminRepository.getInvestorStats()
                // On failure this line is skipped, so the previously loaded stats stay in place
                // and only the flag is reset.
                _state.update { it.copy(stats = stats, statsLoading = false) }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _state.update { it.copy(statsLoading = false) }
                _effect.send(AdminEffect.ShowError("Investor stats error: ${e.message}"))
            }
        }
    }

    fun loadPositions() {
        scope.launch {
            _state.update { it.copy(positionsLoading = true) }
            try {
                val result = adminRepository.getInvestorPositions()
                // Only the items of the result are kept.
                _state.update { it.copy(positions = result.items, positionsLoading = false) }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _state.update { it.copy(positionsLoading = false) }
                _effect.send(AdminEffect.ShowError("Investor positions error: ${e.message}"))
            }
        }
    }

    fun loadEarnings() {
        scope.launch {
            _state.update { it.copy(earningsLoading = true) }
            try {
                val result = adminRepository.getInvestorEarnings()
                _state.update { it.copy(earnings = result.items, earningsLoading = false) }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _state.update { it.copy(earningsLoading = false) }
                _effect.send(AdminEffect.ShowError("Investor earnings error: ${e.message}"))
            }
        }
    }

    fun setSubTab(index: Int) {
        _state.update { it.copy(subTab = index) }
    }

    /**
     * No loading flag is set and positions or earnings are not reloaded after a successful credit.
     */
    fun creditNative(userId: String, amount: Double, note: String) {
        scope.launch {
            try {
                adminRepository.creditInvestorNative(userId, amount, note)
                _effect.send(AdminEffect.ShowSuccess("Credit sent successfully"))
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _effect.send(AdminEffect.ShowError("Credit native error: ${e.message}"))
            }
        }
    }

    /** Apply investor-related state to the full AdminState */
    fun applyTo(adminState: AdminState): AdminState {
        // Read once, so the returned AdminState reflects state at this call; later loads appear
        // only when applyTo runs again.
        val s = _state.value
        return adminState.copy(
            investorStats = s.stats,
            investorPositions = s.positions,
            investorEarnings = s.earnings,
            investorStatsLoading = s.statsLoading,
            investorPositionsLoading = s.positionsLoading,
            investorEarningsLoading = s.earningsLoading,
            investorSubTab = s.subTab,
        )
    }
}
