/*
 * Draws the arbitrage success panel inside an animated visibility scope once a claim has been
 * committed.
 */
package com.raldenor.feature.customercabinet

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

@Composable
internal fun AnimatedVisibilityScope.ArbitrageClaimSuccessContent(state: State<ArbitrageUiState>) {
    // Reading the State value here makes this content recompose when the state changes.
    val screenState = state.value
    // Nothing is drawn while no committed claim exists.
    if (screenState.lastCommittedClaim == null) return
    ArbitrageSuccessPanel(screenState)
}
