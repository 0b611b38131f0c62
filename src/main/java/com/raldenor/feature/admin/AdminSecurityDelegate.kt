/*
 * Loads the admin security and fraud views through AdminRepository. It keeps them in one
 * SecurityState exposed as a StateFlow, together with loading flags, the selected sub-tab and the
 * alert severity filter. Each load runs in the supplied scope: it sets its loading flag, fetches
 * three datasets one after another, then writes them in a single update. A failure clears the flag
 * and sends a ShowError effect. applyTo copies a snapshot of this state into an AdminState.
 */
package com.raldenor.feature.admin

import com.raldenor.domain.server.model.AdminBlockedPartner
import com.raldenor.domain.server.model.AdminFraudIPStats
import com.raldenor.domain.server.model.AdminFraudStats
import com.raldenor.domain.server.model.AdminHotIP
import com.raldenor.domain.server.model.AdminSecurityAlert
import com.raldenor.domain.server.model.AdminSecuritySummary
import com.raldenor.domain.server.repository.AdminRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AdminSecurityDelegate(
    private val adminRepository: AdminRepository,
    private val scope: CoroutineScope
) {

    /**
     * Security fields and fraud fields are filled by separate loads, so either half can be
     * populated while the other still holds its defaults.
     */
    data class SecurityState(
        val summary: AdminSecuritySummary? = null,
        val alerts: List<AdminSecurityAlert> = emptyList(),
        val hotIPs: List<AdminHotIP> = emptyList(),
        val fraudStats: AdminFraudStats? = null,
        val blockedPartners: List<AdminBlockedPartner> = emptyList(),
        val fraudIPStats: AdminFraudIPStats? = null,
        val securityLoading: Boolean = false,
        val fraudLoading: Boolean = false,
        val subTab: Int = 0,
        val alertFilter: String = "ALL"
    )

    private val _state = MutableStateFlow(SecurityState())
    val state: StateFlow<SecurityState> = _state.asStateFlow()

    /**
     * receiveAsFlow hands each effect to one collector only, and with BUFFERED capacity send
     * suspends only when the buffer is full.
     */
    private val _effect = Channel<AdminEffect>(Channel.BUFFERED)
    val effect: Flow<AdminEffect> = _effect.receiveAsFlow()

    private var securityJob: Job? = null

    fun loadSecurityData() {
        // "ALL" means no severity filter
        val severity = _state.value.alertFilter.takeIf { it != "ALL" }?.lowercase()
        /**
         * The severity is read before launch, so each request keeps the filter set at call time.
         * A new load cancels the previous one, so only the latest request sets the state.
         */
        securityJob?.cancel()
        securityJob = scope.launch {
            _state.update { it.copy(securityLoading = true) }
            // The three requests run in sequence, so if one throws, the later ones are skipped and
            // the earlier results are dropped, leaving the previous data in state.
            try {
                val summary = adminRepository.getSecuritySummary()
                val alerts = adminRepository.getSecurityAlerts(severity)
                val hotIPs = adminRepository.getHotIPs()
                _state.update { it.copy(summary = summary, alerts = alerts, hotIPs = hotIPs, securityLoading = false) }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _state.update { it.copy(securityLoading = false) }
                _effect.send(AdminEffect.ShowError("Security data error: ${e.message}"))
            }
        }
    }

    fun loadFraudData() {
        // No job is kept here, so overlapping calls all run, and whichever finishes last sets the
        // fraud fields.
        scope.launch {
            _state.update { it.copy(fraudLoading = true) }
            try {
                val fraudStats = adminRepository.getFraudStats()
                val blockedPartners = adminRepository.getBlockedPartners()
                val fraudIPStats = adminRepository.getFraudIPStats()
                _state.update {
                    it.copy(
                        fraudStats = fraudStats,
                        blockedPartners = blockedPartners,
                        fraudIPStats = fraudIPStats,
                        fraudLoading = false
                    )
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _state.update { it.copy(fraudLoading = false) }
                _effect.send(AdminEffect.ShowError("Fraud data error: ${e.message}"))
            }
        }
    }

    fun setSubTab(index: Int) {
        _state.update { it.copy(subTab = index) }
    }

    /**
     * The filter is stored before the reload because loadSecurityData reads it at call time; for
     * example, "HIGH" is sent as severity "high", while "ALL" sends null.
     */
    fun setAlertFilter(severity: String) {
        _state.update { it.copy(alertFilter = severity) }
        loadSecurityData()
    }

    /**
     * Reads one snapshot of the delegate's state, so the result reflects only loads already
     * finished; AdminState fields not listed here keep their values.
     */
    fun applyTo(adminState: AdminState): AdminState {
        val s = _state.value
        return adminState.copy(
            securitySummary = s.summary,
            securityAlerts = s.alerts,
            hotIPs = s.hotIPs,
            fraudStats = s.fraudStats,
            blockedPartners = s.blockedPartners,
            fraudIPStats = s.fraudIPStats,
            securityLoading = s.securityLoading,
            fraudLoading = s.fraudLoading,
            securitySubTab = s.subTab,
            securityAlertFilter = s.alertFilter
        )
    }
}
