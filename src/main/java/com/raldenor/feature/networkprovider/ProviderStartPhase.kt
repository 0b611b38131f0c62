/*
 * Nine singleton phases form a closed set, so a `when` over ProviderStartPhase can be exhaustive
 * without an else branch.
 */
package com.raldenor.feature.networkprovider

/** Provider start status collected by ViewModel and rendered by the screen. */
sealed class ProviderStartPhase {
    /**
     * Data objects give each phase equality and a readable toString while carrying no fields.
     */
    data object Loading : ProviderStartPhase()
    data object NotEligible : ProviderStartPhase()
    data object QualificationPending : ProviderStartPhase()
    data object ReadyToStart : ProviderStartPhase()
    data object NeedCredentials : ProviderStartPhase()
    data object Running : ProviderStartPhase()
    data object Suspended : ProviderStartPhase()
    data object Revoked : ProviderStartPhase()
    data object Rejected : ProviderStartPhase()
}
